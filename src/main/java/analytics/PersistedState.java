package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import base.RuntimeComponent;
import prefs.StringPref;

/** What the client keeps across starts, in its own SharedPreferences file. */
public final class PersistedState extends RuntimeComponent {
    /** A session ends after this much time without activity. */
    public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    public SharedPreferences sharedPrefs;
    public final LongPref firstOpen = new LongPref(this, "first_open_time");
    public final StringPref instanceId = new StringPref(this, "app_instance_id");
    public final StringPref rollouts = new StringPref(this, "feature_rollouts");
    /** Processed trigger URIs not yet handed on, one a line. */
    public final StringPref triggerData = new StringPref(this, "trigger_data");
    public final LongPref sessionIdPref = new LongPref(this, "session_id");
    public final LongPref sessionActivity = new LongPref(this, "session_activity");
    public final BooleanPref adPersonalization = new BooleanPref("allow_personalized_ads");
    /** Set while stored consent has not reached the service. */
    public final BooleanPref pendingConsent = new BooleanPref("consent_pending");
    /** Set once a start ran to its end. */
    public final BooleanPref startupFlag = new BooleanPref("start_up_complete");

    public PersistedState(AnalyticsRuntime runtime) {
        super(runtime);
    }

    /** Opens the preferences; null before. */
    public void setUpPrefs() {
        sharedPrefs = runtime.context.getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences preferences() {
        return sharedPrefs;
    }

    public ConsentState consentState() {
        return ConsentState.parse(sharedPrefs.getString("consent_settings", null),
                sharedPrefs.getInt("consent_source", ConsentState.NONE));
    }

    public void writeConsent(ConsentState consent) {
        sharedPrefs.edit().putString("consent_settings", consent.serialize())
                .putInt("consent_source", consent.source).apply();
    }

    public void setDeferredCollection(boolean deferred) {
        sharedPrefs.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** The preferences where consent tools keep TCF data: the app's default preferences. */
    public SharedPreferences tcfPreferences() {
        Context context = runtime.context;
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Timestamp of the last processed trigger of each source, stored as "source=time,...". */
    public SparseArray<Long> triggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        for (String entry : sharedPrefs.getString("trigger_timestamps", "").split(",")) {
            String[] parts = entry.split("=");
            if (parts.length == 2) {
                timestamps.put(Integer.parseInt(parts[0]), Long.parseLong(parts[1]));
            }
        }
        return timestamps;
    }

    public void writeTriggerTimestamps(SparseArray<Long> timestamps) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < timestamps.size(); i++) {
            text.append(timestamps.keyAt(i)).append('=').append(timestamps.valueAt(i)).append(',');
        }
        sharedPrefs.edit().putString("trigger_timestamps", text.toString()).apply();
    }

    public boolean isSessionExpired(long nowMillis) {
        return nowMillis - sessionActivity.read() > SESSION_TIMEOUT;
    }

    /** A boolean under one key. */
    public final class BooleanPref {
        private final String key;

        BooleanPref(String key) {
            this.key = key;
        }

        public Boolean read() {
            return sharedPrefs.contains(key) ? sharedPrefs.getBoolean(key, false) : null;
        }

        /** False when none is stored. */
        public boolean value() {
            return sharedPrefs.getBoolean(key, false);
        }

        public void set(boolean value) {
            sharedPrefs.edit().putBoolean(key, value).apply();
        }
    }
}
