// Stand-in for the services app's service broker (a host): answers a client's get-service call
// with the service binder a test set, or refuses it with a SecurityException, as the test sets up.
package com.google.android.gms.stand_in;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class ServiceBrokerStandIn extends Binder {
    public IBinder service;
    /** When set, every call is refused with a SecurityException carrying this message. */
    public String refusal;
    /** What the last call asked for. */
    public IBinder lastAccessor;
    public List<String> lastScopes;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
        data.readInt();
        lastAccessor = data.readStrongBinder();
        lastScopes = data.createStringArrayList();
        if (refusal != null) {
            reply.writeException(new SecurityException(refusal));
        } else {
            reply.writeNoException();
            reply.writeStrongBinder(service);
        }
        return true;
    }
}
