package analytics;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** The app's measurement JobService, as the upload job sees it. */
public final class JobHost {
    public final JobService service;

    public JobHost(JobService service) {
        this.service = service;
    }

    /** Tells the system the job is done and need not be rescheduled. */
    public void finishJob(JobParameters params) {
        service.jobFinished(params, false);
    }
}
