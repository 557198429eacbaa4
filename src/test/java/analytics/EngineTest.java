/*
 * Exercises the analytics engine's event, property and upload-queue storage through the binder
 * that the measurement service returns from onBind. start builds service, binder, engine and
 * runtime in that chain. Tasks are posted to the runtime's scheduler and its looper is idled, so
 * their writes are visible to query, which reads one value straight from the engine's SQLite
 * database. queue inserts upload_queue rows for a single destination host, and upload reports a
 * result for one row. Backoff for that host is tracked in backoffByDestination.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;

import app.dispatch.ServiceTask;
import app.dispatch.TaskRunnable;

import com.google.android.gms.internal.measurement.U0_2;
import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Used as the registered app for most calls; its appId is the key for configs, queue rows and
     * stored properties.
     */
    private static final AppInfo APP = new AppInfo("1:123:android:abc", "com.example", null);
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * These are reassigned on every start call, so calling start again after changing manifest
     * metadata gives an engine that reads the new flags.
     */
    private AnalyticsRuntime runtime;
    private EngineBinder binder;
    private AnalyticsEngine engine;

    /** The host creates the measurement service, which creates the engine. */
    @Before
    public void start() {
        // onBind is given no intent; the returned binder is cast to EngineBinder to reach the
        // engine it wraps.
        binder = (EngineBinder) Robolectric.setupService(AppMeasurementService.class).onBind(null);
        engine = binder.engine;
        runtime = engine.runtime;
    }

    private void run(Runnable task) {
        runtime.scheduler.post(task);
        shadowOf(runtime.scheduler.looper).idle();
    }

    private void upload(long rowId, int status, long signalRowId) {
        // The binder is called directly, and the looper is then idled so any work it queued on the
        // scheduler finishes before the assertions.
        binder.updateUploadStatus(APP, new UploadStatus(rowId, status, signalRowId));
        shadowOf(runtime.scheduler.looper).idle();
    }

    private String query(String sql, String... args) {
        // Returns the first column of the first row. A group_concat over no matching rows still
        // yields one row holding null, which is how the user-property test reads null.
        return DatabaseUtils.stringForQuery(engine.database.database(), sql, args);
    }

    /**
     * Every row uses the same upload host, which is also the key checked in backoffByDestination.
     * Returns the new row id.
     */
    private long queue(int uploadType) {
        ContentValues row = new ContentValues();
        row.put("app_id", APP.appId);
        row.put("upload_uri", "https://sgtm.example.com/batch");
        row.put("upload_type", uploadType);
        return engine.database.database().insert("upload_queue", null, row);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.contains(text));
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void successfulUploadDeletesBatchAndPromotesSignalBatch() {
        long batch = queue(1);
        long signal = queue(4);
        // Pre-seeding a backoff for the host lets the test show that a successful upload clears
        // it.
        engine.backoffByDestination.put("sgtm.example.com", new BackoffState(engine));
        upload(batch, 1, signal);
        assertEquals("0", query("SELECT count(*) FROM upload_queue WHERE rowId=?", "" + batch));
        assertTrue(engine.backoffByDestination.isEmpty());
        // After the batch succeeds, the linked signal row's upload_type changes from 4 to 1, the
        // value the ordinary batch was queued with.
        assertEquals("1", query("SELECT upload_type FROM upload_queue WHERE rowId=?", "" + signal));
        assertTrue(logged("[sgtm] Batch due for upload. appId, rowId: " + APP.appId + ", " + signal));
    }

    @Test
    public void failedUploadsBackOffAndRaiseRetryCount() {
        long batch = queue(1);
        // The first failure report creates a backoff for the host with one attempt.
        upload(batch, 3, 0);
        BackoffState backoff = engine.backoffByDestination.get("sgtm.example.com");
        assertEquals(1, backoff.attempts);
        long firstRetry = backoff.nextRetryAt;
        upload(batch, 3, 0);
        upload(batch, 2, 0);
        assertEquals(2, backoff.attempts);
        assertTrue(backoff.nextRetryAt >= firstRetry + BackoffState.BASE_DELAY_MS);
        // Each of the three failure reports raised the row's retry_count, while the host's
        // attempts stands at 2. The next retry moved at least BASE_DELAY_MS past the first one.
        assertEquals("3", query("SELECT retry_count FROM upload_queue WHERE rowId=?", "" + batch));
        // A row id that was never queued is only logged; nothing is deleted or changed.
        upload(batch + 100, 1, 0);
        assertTrue(logged("[sgtm] Queued batch doesn't exist"));

        // With the upload flag off in the manifest, a result changes nothing.
        Bundle metaData = new Bundle();
        metaData.putBoolean(FeatureFlags.SGTM_UPLOAD.name, false);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // The flag is set both in the package manager's info and on the live ApplicationInfo, so
        // whichever one the new engine reads sees it off.
        context.getApplicationInfo().metaData = metaData;
        start();
        upload(batch, 1, 0);
        // With the flag off, even a success status leaves retry_count at 3 and keeps the row.
        assertEquals("3", query("SELECT retry_count FROM upload_queue WHERE rowId=?", "" + batch));
    }

    @Test
    public void conditionalPropertyIsStoredOrRemoved() {
        ConditionalProperty gold = new ConditionalProperty(APP.appId, new UserProperty("tier", "gold"));
        ConditionalProperty none = new ConditionalProperty(APP.appId, new UserProperty("tier", null));
        String stored = "SELECT count(*) FROM conditional_properties WHERE app_id=? AND value='gold'";
        // A property with a value is stored; the same name with a null value removes it.
        run(new ServiceTask(binder, gold, APP, 12));
        assertEquals("1", query(stored, APP.appId));
        run(new ServiceTask(binder, none, APP, 12));
        assertEquals("0", query(stored, APP.appId));

        // This entry point stores nothing until the app has been registered through updateApp;
        // afterwards it stores and removes like the other path.
        run(new TaskRunnable(binder, 21, gold));
        assertEquals("0", query(stored, APP.appId));
        binder.updateApp(APP);
        run(new TaskRunnable(binder, 21, gold));
        assertEquals("1", query(stored, APP.appId));
        run(new TaskRunnable(binder, 21, none));
        assertEquals("0", query(stored, APP.appId));
    }

    @Test
    public void eventsRunThroughEventEditingThenGoOn() {
        AppInfo broken = new AppInfo("1:9:android:x", "com.example.other", null);
        // Each app id gets its own config; the second app id is used for the final purchase event.
        engine.configStore.eesConfigs.put(APP.appId,
                new U0_2("param purchase shop web", "create purchase thanks", "rename purchase order",
                        "param screen_view shop web"));
        engine.configStore.eesConfigs.put(broken.appId, new U0_2("param purchase"));
        Bundle purchase = bundle("value", "5");
        purchase.putInt("level", 7);
        purchase.putParcelableArray("items", new Bundle[]{bundle("item_id", "sku1")});
        run(new ServiceTask(binder, new AnalyticsEvent("_cmp", new EventParams(bundle("_cis", "referrer API")),
                "app", 1L), APP, 13));
        run(new ServiceTask(binder, new AnalyticsEvent("purchase", new EventParams(purchase), "app", 2L),
                APP, 13));
        run(new ServiceTask(binder, new AnalyticsEvent("login", new EventParams(new Bundle()), "app", 3L), APP, 13));
        run(new ServiceTask(binder, new AnalyticsEvent("_vs", new EventParams(new Bundle()), "app", 5L), APP, 13));
        run(new ServiceTask(binder, new AnalyticsEvent("purchase", new EventParams(new Bundle()), "app", 4L),
                broken, 13));
        // Rows in insertion order: _cmp was stored as _cmpx, the first purchase became order
        // followed by a new thanks event, login and _vs passed unchanged, and the second app's
        // purchase kept its original name.
        assertEquals("_cmpx,order,thanks,login,_vs,purchase",
                query("SELECT group_concat(name) FROM (SELECT name FROM events ORDER BY rowid)"));
        String params = query("SELECT params FROM events WHERE name='order'");
        // The renamed event keeps the original value parameter and gains shop set to web from the
        // config line.
        assertTrue(params.contains("\"value\":\"5\"") && params.contains("\"shop\":\"web\""));
        // Numbers keep their type and items their contents.
        assertTrue(params.contains("\"level\":7") && params.contains("[{\"item_id\":\"sku1\"}]"));
        // The logged EES error comes from one of these runs, but the events are still stored.
        assertTrue(logged("EES error"));
    }

    @Test
    public void eventIsProcessedAndStored() {
        // This ServiceTask takes the bare app id string instead of an AppInfo.
        run(new ServiceTask(binder, new AnalyticsEvent("level_up", new EventParams(bundle("level", "7")), "app", 9L),
                APP.appId, 14));
        // Params are stored as JSON and the event's own timestamp is kept in the row.
        assertEquals("{\"level\":\"7\"}",
                query("SELECT params FROM events WHERE app_id=? AND name='level_up' AND timestamp=9", APP.appId));
        // An event without params is stored with none.
        run(new ServiceTask(binder, new AnalyticsEvent("x", null, "app", 9L), APP.appId, 14));
        assertEquals("{}", query("SELECT params FROM events WHERE name='x'"));
    }

    @Test
    public void userPropertyIsStoredOrClearedByName() {
        // group_concat returns null when no row matches, so a cleared property reads as null
        // rather than making the query fail.
        String value = "SELECT group_concat(value) FROM user_properties WHERE app_id=? AND name='plan'";
        run(new ServiceTask(binder, new UserProperty("plan", "pro"), APP, 15));
        assertEquals("pro", query(value, APP.appId));
        run(new ServiceTask(binder, new UserProperty("plan", null), APP, 15));
        assertEquals(null, query(value, APP.appId));
    }
}
