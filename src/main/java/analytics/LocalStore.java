package analytics;

import base.RuntimeComponent;

/** The client's local database of data kept for the service; it is ready once registered. */
public final class LocalStore extends RuntimeComponent {
    public static final String DATABASE = "measurement_local.db";

    public LocalStore(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public void registerComponent() {
        super.registerComponent();
        initialize();
    }

    /** Deletes the local database with everything in it. */
    public void resetData() {
        checkOnWorker();
        if (runtime.context.deleteDatabase(DATABASE)) {
            runtime.log.verbose.log("Reset local analytics data");
        }
    }
}
