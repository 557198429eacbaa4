package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import connection.AvailabilityChecker;
import helpers.LinkedHandle;

/** Waits for the services package to be added again, then completes the handle and unregisters. */
public final class PackageReceiver extends BroadcastReceiver {
    private final LinkedHandle onUpdated;
    /** The context the receiver is registered with. */
    public Context context;

    public PackageReceiver(LinkedHandle onUpdated) {
        this.onUpdated = onUpdated;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AvailabilityChecker.SERVICES_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
            onUpdated.complete();
            unregister();
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
        context = null;
    }
}
