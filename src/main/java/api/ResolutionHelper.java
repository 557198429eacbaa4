package api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.dispatch.TaskRunnable;
import components.ActiveComponent;
import connection.AvailabilityChecker;
import connection.ConnectionStatus;

/**
 * Resolves a failed connection while its activity is started (TaskRunnable kind 16); failures
 * nobody can fix go to the managed client of that id, if one is still registered.
 */
public final class ResolutionHelper extends ActiveComponent implements DialogInterface.OnCancelListener {
    public final HostFragment fragment;
    public final AvailabilityChecker availability;
    public final SparseArray<ManagedClient> clients = new SparseArray<>();
    /** The failed attempt to resolve at the next refresh, or null. */
    public FailedAttempt pending;
    // Whether the pending attempt was already handed to TaskRunnable kind 16 since the last start.
    private boolean posted;

    public ResolutionHelper(HostFragment fragment, AvailabilityChecker availability) {
        this.fragment = fragment;
        this.availability = availability;
    }

    public Activity getActivity() {
        return fragment.activity;
    }

    @Override
    public void refresh() {
        if (pending != null && !posted) {
            posted = true;
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, 16, pending));
        }
    }

    @Override
    public void stop() {
        started = false;
        posted = false;
    }

    /** Keeps the pending attempt in the saved state. */
    public void saveState(Bundle out) {
        out.putBoolean("resolving_error", pending != null);
        if (pending != null) {
            out.putInt("failed_client_id", pending.clientId);
            out.putInt("failed_status", pending.status.errorCode);
            out.putParcelable("failed_resolution", pending.status.resolution);
        }
    }

    @Override
    public void restoreState(Bundle state) {
        if (state != null && state.getBoolean("resolving_error")) {
            ConnectionStatus status = new ConnectionStatus(state.getInt("failed_status"),
                    (PendingIntent) state.getParcelable("failed_resolution"));
            pending = new FailedAttempt(status, state.getInt("failed_client_id"));
        }
    }

    /**
     * The person cancelled the dialog: the pending attempt fails with status 13 (canceled). With
     * none pending (a dialog that kind 16 showed for an attempt given to it directly, or one shown
     * again after the attempt already failed) there is nothing to report.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (pending != null) {
            onResolutionFailed(new ConnectionStatus(13), pending.clientId);
        }
    }

    public void onResolutionFailed(ConnectionStatus status, int clientId) {
        pending = null;
        posted = false;
        ManagedClient client = clients.get(clientId);
        if (client != null) {
            client.handleFailure(status, null);
        }
    }
}
