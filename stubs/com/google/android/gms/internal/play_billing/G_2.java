// Stand-in for the billing library's internal list class: z is its empty list.
package com.google.android.gms.internal.play_billing;

public final class G_2 {

    public static final D_2 z = X_2.C;

    private G_2() {
    }
}
