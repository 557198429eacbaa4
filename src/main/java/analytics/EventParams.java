package analytics;

import android.os.Bundle;

/** The params of an event. */
public final class EventParams {
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    /** A copy the caller may change. */
    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
