// Stand-in for the services app's proxy of its install-referrer service.
package com.google.android.gms.internal.measurement;

import android.os.IBinder;

public final class B_2 extends z_2 {
    public static final String DESCRIPTOR = "stand_in.InstallReferrerService";

    public B_2(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
