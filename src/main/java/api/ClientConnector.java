package api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import accounts.AccountAccessor;
import clients.RemoteClient;
import connection.ConnectionStatus;

/** Connects one client registered under a key; a signed-in client also needs an accessor. */
public final class ClientConnector {
    /** The registered clients, by key. */
    public static final class Manager {
        public final Map<Object, ManagedClient> clientsByKey = new HashMap<>();
    }

    public final Manager manager;
    public final Object apiKey;
    public final RemoteClient client;
    /** Set once the client's connection succeeded. */
    public boolean ready;
    public AccountAccessor accessor;
    public Set<String> scopes;

    public ClientConnector(Manager manager, Object apiKey, RemoteClient client) {
        this.manager = manager;
        this.apiKey = apiKey;
        this.client = client;
    }

    /** A failed sign-in goes to the client registered under the key; without one it is dropped. */
    public void onFailure(ConnectionStatus status) {
        ManagedClient managed = manager.clientsByKey.get(apiKey);
        if (managed != null) {
            managed.handleFailure(status, null);
        }
    }
}
