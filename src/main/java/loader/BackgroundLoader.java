package loader;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunnable;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Loads a value off the main thread. {@code currentTask} is the load whose result is wanted; a
 * cancelled load still running is kept in {@code cancellingTask}, and the current one waits for it.
 */
public final class BackgroundLoader {
    private final Executor executor;
    private final Supplier<Object> load;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LoadCompleteListener listener;
    public LoadTask currentTask;
    public LoadTask cancellingTask;
    // An abandoned loader keeps no results.
    public boolean abandoned;

    public BackgroundLoader(Executor executor, Supplier<Object> load, LoadCompleteListener listener) {
        this.executor = executor;
        this.load = load;
        this.listener = listener;
    }

    /** Starts the current task once no cancelled task is still running. */
    public void executePendingTask() {
        LoadTask task = currentTask;
        if (cancellingTask != null || task == null || task.status != LoadTask.PENDING) {
            return;
        }
        task.status = LoadTask.RUNNING;
        executor.execute(() -> mainHandler.post(new TaskRunnable(task, 1, load.get())));
    }
}
