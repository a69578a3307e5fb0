/*
 * Stand-in for the payment app library (not rebuilt here): the answer of a UpiPayment2.
 */
package com.melvora.lexa4808;

public class UpiResponse {

    /** How a payment ended. */
    public enum Status { SUCCESS, FAILURE, SUBMITTED }

    private final Status status;
    private final String text;

    UpiResponse(PaymentApp app, String upiId, String transactionId, String transactionRef, String amount, Status status) {
        this.status = status;
        text = "UpiResponse{app=" + app + ", upiId=" + upiId + ", transactionId=" + transactionId
                + ", transactionRef=" + transactionRef + ", amount=" + amount + ", status=" + status + "}";
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return text;
    }
}
