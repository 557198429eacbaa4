package connection;

import android.app.PendingIntent;

/** The outcome of a connection attempt: 0 is success; a resolution lets a person fix a failure. */
public final class ConnectionStatus {
    public final int errorCode;
    public final PendingIntent resolution;

    public ConnectionStatus(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionStatus(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Override
    public String toString() {
        return "ConnectionStatus{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
