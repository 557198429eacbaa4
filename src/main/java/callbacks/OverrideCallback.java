package callbacks;

import android.util.Log;

import billing.BillingEventLogger;
import billing.BillingOutcome;

import java.util.function.Consumer;

/**
 * Applies a billing override read from a future (TaskRunnable kind 17): a positive code goes to
 * onOverride, otherwise onContinue runs the normal flow.
 */
public final class OverrideCallback {

    public final BillingEventLogger logger;
    public final int requestType;
    public final Consumer<BillingOutcome> onOverride;
    public final Runnable onContinue;

    public OverrideCallback(BillingEventLogger logger, int requestType, Consumer<BillingOutcome> onOverride,
            Runnable onContinue) {
        this.logger = logger;
        this.requestType = requestType;
        this.onOverride = onOverride;
        this.onContinue = onContinue;
    }

    /** The override could not be read: it is logged and the normal flow continues without it. */
    public void onFailure(Throwable failure) {
        Log.w(BillingEventLogger.TAG, "Billing override value could not be read", failure);
        onContinue.run();
    }

    @Override
    public String toString() {
        return "OverrideCallback{requestType=" + requestType + "}";
    }
}
