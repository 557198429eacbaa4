package analytics;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunnable;

/**
 * Work that runs once on the runtime's worker after a delay. The delay is kept on the main thread;
 * the task (TaskRunnable kind 18) then moves to the worker and runs if still scheduled.
 */
public abstract class DelayedTask {
    public final AnalyticsRuntime runtime;
    /** When the task was last scheduled; 0 while it is not scheduled. */
    public long scheduledAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TaskRunnable task;

    protected DelayedTask(AnalyticsRuntime runtime) {
        this.runtime = runtime;
        this.task = new TaskRunnable(this, 18, runtime);
    }

    /** Runs the task after the delay; a later call replaces an earlier one. */
    public void schedule(long delayMillis) {
        handler.removeCallbacks(task);
        scheduledAt = System.currentTimeMillis();
        handler.postDelayed(task, delayMillis);
    }

    public abstract void execute();
}
