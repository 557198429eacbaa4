package loader;

import java.util.concurrent.atomic.AtomicBoolean;

/** One run of a BackgroundLoader's load; its result comes back as a TaskRunnable of kind 1. */
public final class LoadTask {
    // Status: 1 waiting to start, 2 loading, 3 finished.
    public static final int PENDING = 1;
    public static final int RUNNING = 2;

    public final BackgroundLoader loader;
    // Set when the result is no longer wanted; it is then dropped on delivery.
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public int status = PENDING;

    public LoadTask(BackgroundLoader loader) {
        this.loader = loader;
    }
}
