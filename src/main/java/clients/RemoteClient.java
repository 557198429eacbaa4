package clients;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

import accounts.AccountAccessor;

/** A client of one service of the services app, which it gets from the app's service broker. */
public class RemoteClient {
    private static final String BROKER = "com.google.android.gms.common.internal.IGmsServiceBroker";
    private static final int GET_SERVICE = 1;

    private final IBinder broker;
    public final int serviceId;
    private final Set<String> scopes;
    private final boolean signIn;
    /** Set once the broker handed out the service; cleared by disconnect. */
    public boolean connected;
    /** The service the broker handed out, or null. */
    public IBinder service;

    public RemoteClient(IBinder broker, int serviceId, Set<String> scopes, boolean signIn) {
        this.broker = broker;
        this.serviceId = serviceId;
        this.scopes = scopes;
        this.signIn = signIn;
    }

    public boolean requiresSignIn() {
        return signIn;
    }

    public Set<String> defaultScopes() {
        return scopes;
    }

    /** Asks the broker for the service; a refusal comes back as a SecurityException. */
    public void getRemoteService(AccountAccessor accessor, Set<String> scopes) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BROKER);
            data.writeInt(serviceId);
            data.writeStrongBinder(accessor == null ? null : accessor.asBinder());
            data.writeStringList(new ArrayList<>(scopes));
            broker.transact(GET_SERVICE, data, reply, 0);
            reply.readException();
            service = reply.readStrongBinder();
            connected = true;
        } catch (RemoteException e) {
            disconnect("The broker died: " + e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void disconnect(String reason) {
        Log.d("RemoteClient", "Disconnecting: " + reason);
        connected = false;
        service = null;
    }

    public void disconnect() {
        disconnect("Disconnect called.");
    }
}
