package analytics;

/** Delayed work of the event recorder: kind 0 fetches trigger URIs, kind 2 refreshes TCF data. */
public final class RecorderTask extends DelayedTask {
    private final EventRecorder recorder;
    private final int kind;

    public RecorderTask(EventRecorder recorder, AnalyticsRuntime runtime, int kind) {
        super(runtime);
        this.recorder = recorder;
        this.kind = kind;
    }

    @Override
    public void execute() {
        if (kind == 0) {
            recorder.fetchTriggerUris();
        } else {
            recorder.refreshTcfData();
        }
    }
}
