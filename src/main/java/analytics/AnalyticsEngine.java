package analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import base.RuntimeComponent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The measurement engine: keeps the apps' events and properties and the sGTM upload queue in its
 * database. It runs on its runtime's worker thread.
 */
public final class AnalyticsEngine {
    final AnalyticsRuntime runtime;
    public final AnalyticsDatabase database;
    public final ConfigStore configStore;
    public final AnalyticsUtils utils;
    /** sGTM server to its backoff after a failed upload. */
    public final HashMap<String, BackoffState> backoffByDestination = new HashMap<>();

    public AnalyticsEngine(AnalyticsRuntime runtime) {
        this.runtime = runtime;
        utils = runtime.utils;
        database = new AnalyticsDatabase(runtime);
        database.registerComponent();
        database.initialize();
        configStore = new ConfigStore(runtime);
        configStore.registerComponent();
        configStore.initialize();
    }

    /** Throws unless a component exists and has been set up. */
    public static void checkInitialized(RuntimeComponent component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        component.checkInitialized();
    }

    /** Throws unless called on the worker with the engine's parts set up. */
    public void checkReady() {
        runtime.scheduler.checkOnWorker();
        checkInitialized(database);
        checkInitialized(configStore);
    }

    public AnalyticsConfig config() {
        return runtime.config;
    }

    public AnalyticsLog log() {
        return runtime.log;
    }

    /** Logs each queued batch of the app that is ready to go (upload_type 1, server not in backoff). */
    public void startUploads(String appId) {
        try (Cursor cursor = database.database().query("upload_queue", new String[]{"rowId", "upload_uri"},
                "app_id=? AND upload_type=1", new String[]{appId}, null, null, "creation_timestamp")) {
            while (cursor.moveToNext()) {
                BackoffState backoff = backoffByDestination.get(Uri.parse(cursor.getString(1)).getHost());
                if (backoff == null || backoff.nextRetryAt <= System.currentTimeMillis()) {
                    log().debug.logValues(appId, "[sgtm] Batch due for upload. appId, rowId", cursor.getLong(0));
                }
            }
        }
    }

    /** The stored record of the app, or null when the engine doesn't know it. */
    public AppInfo findApp(String appId) {
        return queryApp("app_id=?", appId);
    }

    AppInfo queryApp(String where, String value) {
        try (Cursor cursor = database.database().query("apps",
                new String[]{"app_id", "package_name", "dma_consent"}, where, new String[]{value},
                null, null, null)) {
            return cursor.moveToFirst()
                    ? new AppInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }

    public void setUserProperty(UserProperty property, AppInfo app) {
        storeProperty("user_properties", app.appId, property);
    }

    public void clearUserProperty(String name, AppInfo app) {
        database.database().delete("user_properties", "app_id=? AND name=?", new String[]{app.appId, name});
    }

    public void setConditionalProperty(ConditionalProperty conditional, AppInfo app) {
        storeProperty("conditional_properties", app.appId, conditional.property);
    }

    public void clearConditionalProperty(ConditionalProperty conditional, AppInfo app) {
        database.database().delete("conditional_properties", "app_id=? AND name=?",
                new String[]{app.appId, conditional.property.name});
    }

    private void storeProperty(String table, String appId, UserProperty property) {
        ContentValues row = new ContentValues();
        row.put("app_id", appId);
        row.put("name", property.name);
        row.put("value", String.valueOf(property.getValue()));
        database.database().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the event for the app, its params as a JSON object (empty without params). */
    public void processEvent(AnalyticsEvent event, String appId) {
        Bundle bundle = event.params == null ? new Bundle() : event.params.bundle;
        HashMap<String, Object> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            params.put(key, plain(bundle.get(key)));
        }
        ContentValues row = new ContentValues();
        row.put("app_id", appId);
        row.put("name", event.name);
        row.put("origin", event.origin);
        row.put("timestamp", event.timestamp);
        row.put("params", new JSONObject(params).toString());
        database.database().insert("events", null, row);
        log().verbose.logValues(appId, "Logging event. appId, name", event.name);
    }

    // Inner bundles become maps and parcelable arrays lists, so the JSON object keeps their contents.
    private static Object plain(Object value) {
        if (value instanceof Bundle) {
            HashMap<String, Object> map = new HashMap<>();
            for (String key : ((Bundle) value).keySet()) {
                map.put(key, plain(((Bundle) value).get(key)));
            }
            return map;
        }
        if (value instanceof Parcelable[]) {
            ArrayList<Object> list = new ArrayList<>();
            for (Parcelable item : (Parcelable[]) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }
}
