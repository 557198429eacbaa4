// Stand-in for the services library's precondition helper of this name: a null check.
package com.google.android.gms.internal.auth;

public final class e_2 {
    private e_2() {
    }

    /** Returns the value; throws NullPointerException when it is null. */
    public static Object v(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
