package api;

import connection.ConnectionStatus;

/** A client as the connection manager keeps it; it holds the last failure reported for it. */
public final class ManagedClient {
    public ConnectionStatus failure;
    public Exception cause;

    public void handleFailure(ConnectionStatus status, Exception cause) {
        this.failure = status;
        this.cause = cause;
    }
}
