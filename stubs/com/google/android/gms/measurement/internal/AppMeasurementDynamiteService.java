// Stand-in for the services app's dynamite measurement service: it holds the app's analytics
// runtime (c) and passes its callers' requests on to it.
package com.google.android.gms.measurement.internal;

import analytics.AnalyticsRuntime;
import analytics.ServiceBridge;
import app.dispatch.ServiceTask;
import com.google.android.gms.internal.measurement.S_2;

public final class AppMeasurementDynamiteService {
    public final AnalyticsRuntime c;

    public AppMeasurementDynamiteService(AnalyticsRuntime runtime) {
        c = runtime;
    }

    /** getAppInstanceId: the runtime asks its measurement service (ServiceTask kind 18). */
    public static void $r8$lambda$W3cgi1t5N0SU6fYxM9Fsh5qQfPc(AppMeasurementDynamiteService service, S_2 receiver) {
        ServiceBridge bridge = service.c.bridge();
        bridge.runOnService(new ServiceTask(bridge.buildAppRecord(true), receiver, bridge, 18, 0));
    }
}
