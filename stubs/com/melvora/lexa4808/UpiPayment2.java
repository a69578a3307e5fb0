/*
 * Stand-in for the payment app library (not rebuilt here): no payment app is opened and no money
 * moves. build() throws when the chosen app is not installed (as the real library does);
 * start() answers at once through the callback, unpaid (FAILURE) unless a test has set another
 * answer for the next payment with setNextAnswer. Only the members the app calls.
 */
package com.melvora.lexa4808;

import android.app.Activity;
import android.content.pm.PackageManager;

public class UpiPayment2 {

    private static UpiResponse.Status nextAnswer = UpiResponse.Status.FAILURE;

    /**
     * For tests: the answer of the next start() only (null: the user cancels, onCancel); later
     * payments are unpaid again.
     */
    public static void setNextAnswer(UpiResponse.Status answer) {
        nextAnswer = answer;
    }

    private final Builder b;
    private UpiCallback callback;

    private UpiPayment2(Builder b) {
        this.b = b;
    }

    public void setCallback(UpiCallback callback) {
        this.callback = callback;
    }

    public void start() {
        UpiResponse.Status answer = nextAnswer;
        nextAnswer = UpiResponse.Status.FAILURE;
        if (callback == null) return;
        if (answer == null) {
            callback.onCancel();
        } else {
            callback.onResponse(new UpiResponse(b.app, b.upiId, b.transactionId, b.transactionRef, b.amount, answer));
        }
    }

    public static class Builder {
        private final Activity activity;
        private PaymentApp app;
        private String upiId;
        private String payeeName;
        private String transactionRef;
        private String transactionId;
        private String refUrl;
        private String note;
        private String amount;

        public Builder(Activity activity) { this.activity = activity; }
        public Builder app(PaymentApp app) { this.app = app; return this; }
        public Builder upiId(String upiId) { this.upiId = upiId; return this; }
        public Builder payeeName(String payeeName) { this.payeeName = payeeName; return this; }
        public Builder transactionRef(String transactionRef) { this.transactionRef = transactionRef; return this; }
        public Builder transactionId(String transactionId) { this.transactionId = transactionId; return this; }
        public Builder refUrl(String refUrl) { this.refUrl = refUrl; return this; }
        public Builder note(String note) { this.note = note; return this; }
        public Builder amount(String amount) { this.amount = amount; return this; }

        /** Throws IllegalStateException when the chosen payment app is not installed. */
        public UpiPayment2 build() {
            try {
                activity.getPackageManager().getPackageInfo(app.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Payment app not installed: " + app.packageName);
            }
            return new UpiPayment2(this);
        }
    }
}
