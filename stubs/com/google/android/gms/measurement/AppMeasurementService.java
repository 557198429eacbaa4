// Stand-in for the measurement library's AppMeasurementService, which the app declares and
// ServiceBridge binds: it creates the measurement engine (analytics.AnalyticsEngine) over a runtime
// of its own, with the utils that the engine checks set up, and hands out the engine's EngineBinder.
package com.google.android.gms.measurement;

import analytics.AnalyticsEngine;
import analytics.AnalyticsRuntime;
import analytics.EngineBinder;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AppMeasurementService extends Service {
    private EngineBinder binder;

    @Override
    public void onCreate() {
        AnalyticsRuntime runtime = new AnalyticsRuntime(getApplicationContext(), null);
        runtime.utils.setUpUtils();
        runtime.utils.initialize();
        binder = new EngineBinder(new AnalyticsEngine(runtime));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
