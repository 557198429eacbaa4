package analytics;

import android.content.Context;

/** What a scheduled task needs from its runtime: the context and the worker to run on. */
public interface RuntimeHost {
    Context context();

    WorkerScheduler scheduler();
}
