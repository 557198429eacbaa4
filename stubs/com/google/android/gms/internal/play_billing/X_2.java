// Stand-in for the billing library's internal class holding the empty result list.
package com.google.android.gms.internal.play_billing;

public final class X_2 {

    public static final D_2 C = new D_2();

    private X_2() {
    }
}
