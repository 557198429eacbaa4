/*
 * Holds one sign-in: the connector it reports to, the requested scopes, and a client built from
 * the broker binder by a builder that every handler shares.
 */
package api;

import android.os.IBinder;

import java.util.Set;

import clients.RemoteClient;
import signin.ClientBuilder;

/** Signs a connector's client in; the reply arrives as TaskRunnable kind 15. */
public final class SignInHandler {
    public static final ClientBuilder clientBuilder = new ClientBuilder();

    public final ClientConnector connector;
    public final Set<String> scopes;
    public final RemoteClient signInClient;

    public SignInHandler(ClientConnector connector, Set<String> scopes, IBinder broker) {
        this.connector = connector;
        this.scopes = scopes;
        this.signInClient = clientBuilder.build(broker);
    }
}
