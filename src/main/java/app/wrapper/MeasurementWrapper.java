/*
 * Holds a single delegate reference, fixed at construction and publicly readable.
 */
package app.wrapper;

import com.google.android.gms.internal.measurement.w0_2;

public final class MeasurementWrapper {
    public final w0_2 delegate;
    public MeasurementWrapper(w0_2 delegate) {
        this.delegate = delegate;
    }
}
