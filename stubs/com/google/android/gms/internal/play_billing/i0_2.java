// Stand-in for the billing library's internal failure record: a future's state when it failed.
package com.google.android.gms.internal.play_billing;

public final class i0_2 {

    public final Throwable a;

    public i0_2(Throwable failure) {
        a = failure;
    }
}
