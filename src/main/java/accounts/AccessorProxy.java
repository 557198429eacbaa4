package accounts;

import android.os.IBinder;

/** An accessor that lives in another process, reached through its binder. */
public final class AccessorProxy implements AccountAccessor {
    private final IBinder binder;
    public final String descriptor;
    /** Transaction code of the account call. */
    public final int code;

    public AccessorProxy(IBinder binder, String descriptor, int code) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.code = code;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
