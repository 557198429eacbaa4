package accounts;

import android.os.Binder;
import android.os.IBinder;

/** The accessor's local side: a binder that answers queryLocalInterface with itself. */
public class AccessorStub extends Binder implements AccountAccessor {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";
    /** Transaction code of the account call. */
    public static final int code = 3;

    public AccessorStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
