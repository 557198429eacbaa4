package accounts;

import android.os.IBinder;

import connection.ConnectionStatus;

/** The account part of a sign-in reply: its status and the accessor's binder (may be null). */
public final class AccountResolution {
    public final ConnectionStatus status;
    public final IBinder accessorBinder;

    public AccountResolution(ConnectionStatus status, IBinder accessorBinder) {
        this.status = status;
        this.accessorBinder = accessorBinder;
    }
}
