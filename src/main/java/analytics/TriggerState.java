package analytics;

import android.os.Build;
import android.text.TextUtils;

/** Trigger data left by earlier runs. */
public final class TriggerState {
    public final AnalyticsRuntime runtime;

    public TriggerState(AnalyticsRuntime runtime) {
        this.runtime = runtime;
    }

    /** Trigger URIs are handled from API 30 on. */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public boolean hasPending() {
        return !TextUtils.isEmpty(runtime.persistedState.triggerData.read());
    }
}
