package responses;

import accounts.AccountResolution;
import connection.ConnectionStatus;

/** The sign-in service's answer: its status and, on success, the account resolution. */
public final class SignInReply {
    public final ConnectionStatus status;
    public final AccountResolution resolution;

    public SignInReply(ConnectionStatus status, AccountResolution resolution) {
        this.status = status;
        this.resolution = resolution;
    }
}
