package analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;

import app.dispatch.ServiceTask;

import java.util.UUID;

/** The measurement service that the client binds: it hands the client's calls to the engine. */
public final class EngineBinder extends Binder implements MeasurementService {
    public final AnalyticsEngine engine;

    public EngineBinder(AnalyticsEngine engine) {
        this.engine = engine;
    }

    /** Processes and stores the event for the app; called on the engine's worker. */
    public void dispatchEvent(AnalyticsEvent event, AppInfo app) {
        engine.checkReady();
        engine.processEvent(event, app.appId);
    }

    @Override
    public void updateUploadStatus(AppInfo app, UploadStatus status) {
        engine.runtime.scheduler.post(new ServiceTask(this, app, status, 11, 0));
    }

    /** The app's stored instance id; a new random one is stored on the first request. */
    @Override
    public String getAppInstanceId(AppInfo app) {
        try (Cursor cursor = engine.database.database().query("apps", new String[]{"app_instance_id"},
                "app_id=?", new String[]{app.appId}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        ContentValues values = new ContentValues();
        values.put("app_instance_id", id);
        storeApp(app, values);
        return id;
    }

    @Override
    public void resetAppInstanceId(AppInfo app) {
        ContentValues values = new ContentValues();
        values.putNull("app_instance_id");
        storeApp(app, values);
    }

    /** Records the screen as a screen_view event of the app with that package. */
    @Override
    public void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) {
        AppInfo app = engine.queryApp("package_name=?", packageName);
        if (app == null) {
            engine.log().warning.logValue(packageName, "Screen set for an unknown app");
            return;
        }
        Bundle params = new Bundle();
        params.putLong("_si", screenId);
        params.putString("_sn", screenName);
        params.putString("_sc", screenClass);
        engine.processEvent(new AnalyticsEvent("_vs", new EventParams(params), "app", System.currentTimeMillis()),
                app.appId);
    }

    @Override
    public void updateConsent(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("dma_consent", app.dmaConsent);
        storeApp(app, values);
    }

    @Override
    public void updateApp(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.packageName);
        values.put("dma_consent", app.dmaConsent);
        storeApp(app, values);
    }

    /** Updates the app's row with the values, or inserts the app with them when it is new. */
    private void storeApp(AppInfo app, ContentValues values) {
        String[] id = {app.appId};
        if (engine.database.database().update("apps", values, "app_id=?", id) == 0) {
            values.put("app_id", app.appId);
            values.put("package_name", app.packageName);
            values.put("dma_consent", app.dmaConsent);
            engine.database.database().insert("apps", null, values);
        }
    }
}
