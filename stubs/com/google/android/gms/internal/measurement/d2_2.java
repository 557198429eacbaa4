// Stand-in for the services app's measurement job-service implementation: it holds the job host.
package com.google.android.gms.internal.measurement;

import analytics.JobHost;

public final class d2_2 {
    public final Object y;

    public d2_2(JobHost host) {
        y = host;
    }
}
