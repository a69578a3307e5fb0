/*
 * Stand-in for the UPI payment app library (not rebuilt here): the answer of a PaymentRequest, as
 * text only.
 */
package upi;

public class UpiResponse {

    private final String text;

    UpiResponse(String upiId, String transactionId, String transactionRef, String amount, String status) {
        text = "UpiResponse{upiId=" + upiId + ", transactionId=" + transactionId
                + ", transactionRef=" + transactionRef + ", amount=" + amount + ", status=" + status + "}";
    }

    @Override
    public String toString() {
        return text;
    }
}
