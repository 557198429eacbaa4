package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A result that arrives later. It is completed once, with a value or a failure; each listener then
 * runs on the executor it was added with, at once if the task is already complete.
 */
public final class PendingTask {

    /** Hears that a task completed. */
    public interface Listener {
        void onComplete(PendingTask task);
    }

    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception failure;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Exception getFailure() {
        return failure;
    }

    public void complete(Object value) {
        finish(value, null);
    }

    public void fail(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        List<Runnable> ready;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            failure = error;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable call : ready) {
            call.run();
        }
    }

    public PendingTask addOnComplete(Executor executor, Listener listener) {
        Runnable call = () -> executor.execute(() -> listener.onComplete(this));
        synchronized (this) {
            if (!complete) {
                waiting.add(call);
                return this;
            }
        }
        call.run();
        return this;
    }
}
