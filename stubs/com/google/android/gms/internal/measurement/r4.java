// Stand-in for the services library's flag-set holder: b() gives the one instance, created on
// first use.
package com.google.android.gms.internal.measurement;

public final class r4 {
    private static r4 instance;

    private r4() {
    }

    public static synchronized r4 b() {
        if (instance == null) {
            instance = new r4();
        }
        return instance;
    }
}
