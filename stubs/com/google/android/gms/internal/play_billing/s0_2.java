// Stand-in for the billing library's internal logging helper: g logs a warning under a tag.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class s0_2 {

    private s0_2() {
    }

    public static void g(String tag, String message) {
        Log.w(tag, message);
    }
}
