/*
 * Stand-in for the payment app library (not rebuilt here): the payment apps the app can choose,
 * with their package names.
 */
package com.melvora.lexa4808;

public enum PaymentApp {
    GOOGLE_PAY("com.google.android.apps.nbu.paisa.user"),
    PHONE_PE("com.phonepe.app"),
    PAYTM("net.one97.paytm");

    final String packageName;

    PaymentApp(String packageName) {
        this.packageName = packageName;
    }
}
