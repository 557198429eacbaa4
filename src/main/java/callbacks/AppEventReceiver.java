/*
 * Turns two measurement broadcasts from the services app into runtime work and ignores any other
 * action. Trigger URIs are unpacked into a list that is posted to the runtime's scheduler, so
 * recording runs there rather than inside onReceive; a batches notice only asks the trigger source
 * to schedule a fetch.
 */
package callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.AnalyticsRuntime;
import analytics.FeatureFlags;
import analytics.TriggerUri;
import app.dispatch.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the services app: TRIGGERS_AVAILABLE carries trigger URIs (extras "uris", "timestamps",
 * "sources"), which go to the recorder (TaskRunnable kind 23); BATCHES_AVAILABLE schedules the
 * batch fetch.
 */
public final class AppEventReceiver extends BroadcastReceiver {
    private final AnalyticsRuntime runtime;

    public AppEventReceiver(AnalyticsRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())) {
            String[] uris = intent.getStringArrayExtra("uris");
            long[] timestamps = intent.getLongArrayExtra("timestamps");
            int[] sources = intent.getIntArrayExtra("sources");
            List<TriggerUri> triggers = new ArrayList<>();
            // Each URI pairs with the timestamp and source at its own index; with no uris extra,
            // an empty list is still posted.
            for (int i = 0; uris != null && i < uris.length; i++) {
                triggers.add(new TriggerUri(uris[i], timestamps[i], sources[i]));
            }
            runtime.scheduler.post(new TaskRunnable(triggers, 23, runtime.eventRecorder));
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(intent.getAction())) {
            runtime.triggerSource.scheduleBatches((Long) FeatureFlags.BATCH_DELAY.get(null));
        }
    }
}
