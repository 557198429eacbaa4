// Stand-in for the billing library's internal settable future, whose state can be read directly.
package com.google.android.gms.internal.play_billing;

public final class n0_2<V> extends r0_2<V> {

    public boolean set(V value) {
        return complete(value == null ? NULL : value);
    }

    public boolean setException(Throwable failure) {
        return complete(new i0_2(failure));
    }
}
