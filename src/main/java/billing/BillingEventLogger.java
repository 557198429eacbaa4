package billing;

import android.util.Log;

/** Writes billing events to logcat under the client's tag, where a person can read them. */
public class BillingEventLogger {

    public static final String TAG = "BillingClient";

    /** Logs event {@code event} (24: a call failed, 105: an override) of request {@code request}. */
    public void logResult(int event, int request, BillingOutcome outcome) {
        Log.w(TAG, "Billing event " + event + " for request " + request + ": " + outcome);
    }
}
