/*
 * Stand-in for the UPI payment app library (not rebuilt here): no payment app is opened and no
 * money moves. start() answers at once through the callback, unpaid ("failed") unless a test has
 * set another answer for the next payment with setNextAnswer. Only the members the app calls.
 */
package upi;

import android.app.Activity;

public class PaymentRequest {

    /** How the next payment ends. */
    public enum Answer { SUCCESS, FAILED, CANCEL, ABORT }

    private static Answer nextAnswer = Answer.FAILED;

    /** For tests: the answer of the next start() only; later payments are unpaid again. */
    public static void setNextAnswer(Answer answer) {
        nextAnswer = answer;
    }

    private final Activity context;
    private final String upiId;
    private final String payeeName;
    private final String transactionRef;
    private final String transactionId;
    private final String note;
    private final String amount;
    private PaymentCallback callback;

    private PaymentRequest(Builder b) {
        context = b.context;
        upiId = b.upiId;
        payeeName = b.payeeName;
        transactionRef = b.transactionRef;
        transactionId = b.transactionId;
        note = b.note;
        amount = b.amount;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /** Calls onResponse, then the callback of the answer. */
    public void start() {
        Answer answer = nextAnswer;
        nextAnswer = Answer.FAILED;
        if (callback == null) return;
        callback.onResponse(new UpiResponse(upiId, transactionId, transactionRef, amount, answer.name()));
        switch (answer) {
            case SUCCESS: callback.onSuccess(); break;
            case CANCEL: callback.onCancel(); break;
            case ABORT: callback.onAbort(); break;
            default: callback.onFailed(); break;
        }
    }

    public static class Builder {
        private Activity context;
        private String upiId;
        private String payeeName;
        private String transactionRef;
        private String transactionId;
        private String note;
        private String amount;

        public Builder context(Activity context) { this.context = context; return this; }
        public Builder upiId(String upiId) { this.upiId = upiId; return this; }
        public Builder payeeName(String payeeName) { this.payeeName = payeeName; return this; }
        public Builder transactionRef(String transactionRef) { this.transactionRef = transactionRef; return this; }
        public Builder transactionId(String transactionId) { this.transactionId = transactionId; return this; }
        public Builder note(String note) { this.note = note; return this; }
        public Builder amount(String amount) { this.amount = amount; return this; }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
