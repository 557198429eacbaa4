// Stand-in for the services app's install-referrer service (a host): code 1 answers with the
// referrer Bundle put in for the package that the request names, or null.
package com.google.android.gms.stand_in;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.B_2;
import com.google.android.gms.internal.measurement.y_2;

import java.util.HashMap;
import java.util.Map;

public final class InstallReferrerStandIn extends Binder {
    public final Map<String, Bundle> referrers = new HashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(B_2.DESCRIPTOR);
        Bundle request = (Bundle) y_2.a(data, Bundle.CREATOR);
        reply.writeNoException();
        y_2.c(reply, referrers.get(request.getString("package_name")));
        return true;
    }
}
