package analytics;

import android.os.RemoteException;

/** A call to the measurement service built from the bridge's current state; run by runOnService. */
public final class ServiceCall implements Runnable {
    public final ServiceBridge bridge;
    public final int kind;

    public ServiceCall(ServiceBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // 1: the app record with the stored DMA consent goes to the service as a consent update.
            case 1:
                try {
                    bridge.service.updateConsent(bridge.buildAppRecord(false));
                    bridge.runtime.persistedState.pendingConsent.set(false);
                    bridge.markServiceUsed();
                } catch (RemoteException e) {
                    bridge.runtime.log.error.logValue(e, "Failed to send consent settings to the service");
                }
                return;
            // 2: the service drops the app's instance id, so that its next request gets a new one; so
            // does the client, in case a fetch queued before the reset wrote the old one back.
            case 2:
                try {
                    bridge.service.resetAppInstanceId(bridge.buildAppRecord(true));
                    bridge.runtime.persistedState.instanceId.write(null);
                    bridge.runtime.eventRecorder.instanceIdRef.set(null);
                    bridge.markServiceUsed();
                } catch (RemoteException e) {
                    bridge.runtime.log.error.logValue(e, "Failed to reset the app instance id");
                }
                return;
            default:
                throw new IllegalArgumentException("Unknown service call " + kind);
        }
    }
}
