// Stand-in for the services library's result receiver interface: the caller's callback that gets
// one answer as a Bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface O_2 {
    /** Hands the result (or null) to the caller. */
    void t(Bundle result) throws RemoteException;
}
