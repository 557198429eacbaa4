// Stand-in for the measurement library's delegate type, which app.wrapper.MeasurementWrapper only
// holds; no member of it is called.
package com.google.android.gms.internal.measurement;

public interface w0_2 {
}
