package api;

import connection.ConnectionStatus;

/** A failed connection of the client with this id, waiting to be resolved. */
public final class FailedAttempt {
    public final ConnectionStatus status;
    public final int clientId;

    public FailedAttempt(ConnectionStatus status, int clientId) {
        this.status = status;
        this.clientId = clientId;
    }
}
