package analytics;

import android.os.RemoteException;

/** A call to the measurement service that carries an app record; run by runOnService. */
public final class AppServiceCall implements Runnable {
    public final ServiceBridge bridge;
    public final AppInfo record;
    public final int kind;

    public AppServiceCall(ServiceBridge bridge, AppInfo record, int kind) {
        this.bridge = bridge;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // 4: the whole app record replaces what the service stored for the app.
            case 4:
                try {
                    bridge.service.updateApp(record);
                    bridge.markServiceUsed();
                } catch (RemoteException e) {
                    bridge.runtime.log.error.logValue(e, "Failed to send app update to the service");
                }
                return;
            default:
                throw new IllegalArgumentException("Unknown service call " + kind);
        }
    }
}
