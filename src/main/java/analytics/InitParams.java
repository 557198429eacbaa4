package analytics;

import com.google.android.gms.internal.measurement.Y_2;

/** What a start gets: the start parameters (or null) and the GMP app id the caller knows (or null). */
public final class InitParams {
    public final Y_2 params;
    public final String identityHint;

    public InitParams(Y_2 params, String identityHint) {
        this.params = params;
        this.identityHint = identityHint;
    }
}
