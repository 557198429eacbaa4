// Stand-in for the measurement library's AppMeasurementJobService, which TriggerSource schedules:
// each job posts ServiceTask's default kind (finish the job) to the worker of a runtime of its own.
package com.google.android.gms.measurement;

import analytics.AnalyticsRuntime;
import analytics.JobHost;
import android.app.job.JobParameters;
import android.app.job.JobService;
import app.dispatch.ServiceTask;
import com.google.android.gms.internal.measurement.d2_2;

public final class AppMeasurementJobService extends JobService {
    public AnalyticsRuntime runtime;

    @Override
    public void onCreate() {
        runtime = new AnalyticsRuntime(getApplicationContext(), null);
    }

    /** The job goes on until ServiceTask's default kind finishes it. */
    @Override
    public boolean onStartJob(JobParameters params) {
        runtime.scheduler.post(new ServiceTask(params, new d2_2(new JobHost(this)), runtime.log, -1));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
