package analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.TaskRunnable;

/** The bridge's binding to the measurement service; both callbacks hand over to the worker. */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceBridge bridge;

    public ServiceConnectionHandler(ServiceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        bridge.runtime.scheduler.post(() -> bridge.onConnected(this, binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // TaskRunnable's default kind runs ServiceBridge.handleDisconnect.
        bridge.runtime.scheduler.post(new TaskRunnable(this, -1, name));
    }
}
