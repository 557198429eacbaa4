package billing;

/** The answer to a billing call: the response code and a message saying what happened. */
public final class BillingOutcome {

    public final int responseCode;
    public final String debugMessage;

    public BillingOutcome(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "response " + responseCode + ": " + debugMessage;
    }
}
