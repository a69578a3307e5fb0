/*
 * Stand-in for the UPI payment app library (not rebuilt here): the callback of a PaymentRequest.
 */
package upi;

public interface PaymentCallback {

    void onResponse(UpiResponse response);

    void onSuccess();

    void onFailed();

    void onCancel();

    void onAbort();
}
