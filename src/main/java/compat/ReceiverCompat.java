package compat;

import android.content.Context;

/** Registration flag for receivers of system broadcasts such as PACKAGE_ADDED (API 33+). */
public final class ReceiverCompat {
    public static final int flag = Context.RECEIVER_EXPORTED;

    private ReceiverCompat() {
    }
}
