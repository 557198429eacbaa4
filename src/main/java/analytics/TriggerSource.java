package analytics;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import base.RuntimeComponent;

/** Upload batches announced by the services app, fetched by the app's measurement job. */
public final class TriggerSource extends RuntimeComponent {
    public static final int UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    static final int BATCH_JOB_ID = 119;
    private int status;

    public TriggerSource(AnalyticsRuntime runtime) {
        super(runtime);
    }

    /** Batches are available when the services app is installed. */
    public void setUpComponent() {
        try {
            runtime.context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            status = AVAILABLE;
        } catch (PackageManager.NameNotFoundException e) {
            status = UNAVAILABLE;
        }
    }

    public int status() {
        return status;
    }

    /** Schedules the measurement job to fetch the batches after the delay. */
    public void scheduleBatches(Long delayMillis) {
        Context context = runtime.context;
        JobInfo job = new JobInfo.Builder(BATCH_JOB_ID,
                new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementJobService"))
                .setMinimumLatency(delayMillis)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }
}
