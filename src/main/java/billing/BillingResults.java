/*
 * Gathers billing response codes and the fixed outcomes BillingCore gives itself, each pairing a
 * code with a message; create is the one factory, used both for these constants and for outcomes
 * read from store replies.
 */
package billing;

/** The response codes of billing calls and the outcomes the client itself gives. */
public final class BillingResults {

    public static final int OK = 0;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int SERVICE_TIMEOUT = -3;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;

    /**
     * BillingCore.unreachable picks this when the service is bound and its binder is set, yet the
     * call still failed.
     */
    public static final BillingOutcome FAILED = create(ERROR, "The billing call failed.");
    public static final BillingOutcome timeout =
            create(SERVICE_TIMEOUT, "The store's billing service did not answer in time.");
    public static final BillingOutcome disconnected =
            create(SERVICE_DISCONNECTED, "Not connected to the store's billing service.");
    /**
     * Picked when the service was never bound, as when connect found no store or bindService
     * returned false.
     */
    public static final BillingOutcome unavailable =
            create(BILLING_UNAVAILABLE, "The store's billing service is not installed.");

    private BillingResults() {
    }

    public static BillingOutcome create(int responseCode, String debugMessage) {
        return new BillingOutcome(responseCode, debugMessage);
    }
}
