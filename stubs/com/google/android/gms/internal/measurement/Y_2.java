// Stand-in for the services library's start parameters of the measurement client: the module
// version, the start bundle (consent settings) and the origin of values taken from it.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class Y_2 {
    /** Version of the module that starts the client. */
    public final long y;
    /** Settings the app passed at start, or null. */
    public final Bundle E;
    /** Origin of values set from the start settings. */
    public final String C;

    public Y_2(long moduleVersion, Bundle settings, String origin) {
        y = moduleVersion;
        E = settings;
        C = origin;
    }
}
