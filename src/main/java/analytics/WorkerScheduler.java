/*
 * Runs the runtime's work on one dedicated HandlerThread: post queues tasks on a Handler tied to
 * its Looper, so they run one at a time in posting order, and checkOnWorker compares the caller's
 * Looper with it.
 */
package analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import base.RuntimeComponent;

/** The runtime's worker thread: tasks posted here run one after another on it. */
public final class WorkerScheduler extends RuntimeComponent {
    public final Looper looper;
    private final Handler handler;

    public WorkerScheduler(AnalyticsRuntime runtime) {
        super(runtime);
        HandlerThread thread = new HandlerThread("Measurement Worker");
        // The thread is started before getLooper, which returns null for a thread that is not yet
        // alive and otherwise waits until its Looper exists.
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    @Override
    public void checkOnWorker() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
