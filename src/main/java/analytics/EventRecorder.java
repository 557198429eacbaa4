package analytics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicReference;

import base.RuntimeComponent;

/** The client side of event collection: consent, ids, user properties, triggers, interceptor. */
public final class EventRecorder extends RuntimeComponent {
    /** Asks the services app for the app's trigger URIs; they come back as TRIGGERS_AVAILABLE. */
    public static final String FETCH_TRIGGERS = "com.google.android.gms.measurement.FETCH_TRIGGERS";

    /** The app instance id of this run, or null. */
    public final AtomicReference<String> instanceIdRef = new AtomicReference<>();
    public final TriggerState triggerState;
    public final HashMap<String, String> userProperties = new HashMap<>();
    public SharedPreferences.OnSharedPreferenceChangeListener tcfListener;
    public RecorderTask tcfTask;
    public RecorderTask triggerFetchTask;
    public EventInterceptor eventInterceptor;
    /** The storage consent in effect for this run. */
    public ConsentState consent;
    public boolean collecting;
    // Oldest first, so the timestamp kept for a source is its newest.
    private final PriorityQueue<TriggerUri> pendingTriggers = new PriorityQueue<>(Comparator.comparingLong(t -> t.timestamp));

    public EventRecorder(AnalyticsRuntime runtime) {
        super(runtime);
        triggerState = new TriggerState(runtime);
    }

    /** Stores the consent (if store is set) when its source takes precedence over the stored one. */
    public void applyConsent(ConsentState proposed, boolean store) {
        PersistedState state = runtime.persistedState;
        if (precedes(proposed.source, state.consentState().source) && store) {
            state.writeConsent(proposed);
            state.pendingConsent.set(true);
        }
    }

    public void setConsentState(ConsentState state) {
        consent = state;
    }

    /** Like applyConsent, for the DMA consent. */
    public void applyDmaConsent(DmaConsent proposed, boolean store) {
        PersistedState state = runtime.persistedState;
        String stored = state.preferences().getString("dma_consent_settings", null);
        if (precedes(proposed.source, DmaConsent.parse(stored).source) && store) {
            state.preferences().edit().putString("dma_consent_settings", proposed.serialized).apply();
            state.pendingConsent.set(true);
        }
    }

    private boolean precedes(int proposed, int stored) {
        if (!ConsentState.hasPrecedence(proposed, stored)) {
            runtime.log.info.logValue(proposed, "Lower precedence consent source ignored, proposed source");
        }
        return ConsentState.hasPrecedence(proposed, stored);
    }

    /**
     * Sets a user property of this run; without overwrite an existing value stays. The
     * ad-personalization choice is also stored for later starts.
     */
    public void setUserProperty(String origin, String name, String value, boolean overwrite) {
        if (overwrite || !userProperties.containsKey(name)) {
            userProperties.put(name, value);
            if ("allow_personalized_ads".equals(name)) {
                runtime.persistedState.adPersonalization.set(Boolean.parseBoolean(value));
            }
            runtime.log.verbose.logValues(name, "User property set by " + origin, value);
        }
    }

    /** TCF data to DMA consent (source 10): where GDPR applies, purpose 1 consent grants ad user data. */
    public void refreshTcfData() {
        checkOnWorker();
        SharedPreferences tcf = runtime.persistedState.tcfPreferences();
        if (tcf.getInt("IABTCF_gdprApplies", 0) == 1) {
            boolean purposeOne = tcf.getString("IABTCF_PurposeConsents", "").startsWith("1");
            applyDmaConsent(new DmaConsent(Map.of(ConsentType.AD_USER_DATA,
                    purposeOne ? ConsentValue.GRANTED : ConsentValue.DENIED), 10, null, "tcf"), true);
        }
    }

    public void startCollection() {
        checkOnWorker();
        collecting = true;
    }

    /** Stores the setting if store is set (null removes it); collection follows it. */
    public void setMeasurementEnabled(Boolean enabled, boolean store) {
        checkOnWorker();
        if (store) {
            SharedPreferences.Editor editor = runtime.persistedState.preferences().edit();
            (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled)).apply();
        }
        collecting = runtime.isEnabled();
    }

    public void fetchTriggerUris() {
        checkOnWorker();
        runtime.context.sendBroadcast(new Intent(FETCH_TRIGGERS).setPackage("com.google.android.gms")
                .putExtra("package_name", runtime.context.getPackageName()));
    }

    public PriorityQueue<TriggerUri> pendingTriggers() {
        return pendingTriggers;
    }

    /** Processes the queued triggers: each source keeps its last timestamp, the URIs join the trigger data. */
    public void processTriggers() {
        checkOnWorker();
        PersistedState state = runtime.persistedState;
        SparseArray<Long> timestamps = state.triggerTimestamps();
        String data = state.triggerData.read() == null ? "" : state.triggerData.read();
        for (TriggerUri trigger = pendingTriggers.poll(); trigger != null; trigger = pendingTriggers.poll()) {
            timestamps.put(trigger.source, trigger.timestamp);
            data += trigger.uri + "\n";
        }
        state.writeTriggerTimestamps(timestamps);
        state.triggerData.write(data);
    }
}
