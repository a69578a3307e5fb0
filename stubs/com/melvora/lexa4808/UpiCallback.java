/*
 * Stand-in for the payment app library (not rebuilt here): the callback of a UpiPayment2.
 */
package com.melvora.lexa4808;

public interface UpiCallback {

    void onResponse(UpiResponse response);

    void onCancel();
}
