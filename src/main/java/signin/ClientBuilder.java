package signin;

import android.os.IBinder;

import java.util.Collections;

import clients.RemoteClient;

/** Builds the client of the services app's sign-in service. */
public final class ClientBuilder {
    public static final int SIGN_IN_SERVICE = 44;

    public RemoteClient build(IBinder broker) {
        return new RemoteClient(broker, SIGN_IN_SERVICE, Collections.emptySet(), false);
    }
}
