// Stand-in for the services library's thread helper: a() tells whether the caller runs on the
// main thread.
package com.google.android.gms.internal.play_billing;

import android.os.Looper;

public final class J1_2 {

    private J1_2() {
    }

    public static boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
