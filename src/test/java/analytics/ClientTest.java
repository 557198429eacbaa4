/*
 * Drives the analytics runtime under Robolectric and checks the stored preferences, the event
 * recorder and the "FA" log tag. Each test builds a runtime through start, which runs a
 * TaskRunnable carrying InitParams. Later steps go through run, which posts to the runtime's
 * scheduler and idles its looper, so they execute in posting order. failure wraps a task so that
 * an IllegalStateException is captured as a message instead of escaping the looper. Only startUp
 * and appIdChangeWipesStoredData call allowUpload first.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import app.dispatch.TaskRunnable;
import com.google.android.gms.internal.measurement.O_2;
import com.google.android.gms.internal.measurement.Y_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import helpers.LinkedHandle;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Stored as the "gmp_app_id" preference on first start; starting again with a different id
     * triggers the wipe that appIdChangeWipesStoredData checks.
     */
    private static final String APP_ID = "1:123:android:abc";
    /**
     * Every runtime in one test is built on this application, so preferences and databases written
     * by one start are seen by the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // The host's part: permissions, on a test-harness device.
    private void allowUpload() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ShadowSystemProperties.override("ro.test_harness", "1");
    }

    /**
     * Builds a fresh runtime and runs its initialisation synchronously. params may be null. A null
     * appId means no app id is stored, which consentByPrecedence relies on.
     */
    private AnalyticsRuntime start(Y_2 params, String appId) {
        AnalyticsRuntime rt = new AnalyticsRuntime(app, null);
        run(rt, new TaskRunnable(rt, 20, new InitParams(params, appId)));
        return rt;
    }

    /**
     * Idling after the post runs the task, and anything it posts to the same looper, before
     * returning. Without the idle the task would stay queued and the assertions would see old
     * state.
     */
    private static void run(AnalyticsRuntime rt, Runnable task) {
        rt.scheduler.post(task);
        shadowOf(rt.scheduler.looper).idle();
    }

    /**
     * The one-element array lets the lambda hand the message out, since a captured local must be
     * effectively final. The result is null when the task finishes without an
     * IllegalStateException; other exception types are not caught here.
     */
    private static String failure(AnalyticsRuntime rt, Runnable task) {
        String[] message = new String[1];
        run(rt, () -> {
            try {
                task.run();
            } catch (IllegalStateException e) {
                message[0] = e.getMessage();
            }
        });
        return message[0];
    }

    /**
     * Matches whole messages exactly, so a message with extra text or a different version number
     * does not count.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void startUp() {
        allowUpload();
        AnalyticsRuntime rt = start(null, APP_ID);
        PersistedState state = rt.persistedState;
        // Initialisation is complete only when the count of initialised components has reached the
        // expected value.
        assertEquals(rt.expectedComponents, rt.initializedComponents.get());
        assertTrue(rt.started && logged("App measurement initialized, version: 119002"));
        // On a fresh install, first open is stamped with the runtime's own start time.
        assertEquals(rt.startTime, state.firstOpen.read());
        assertEquals(APP_ID, state.preferences().getString("gmp_app_id", null));
        assertTrue(rt.eventRecorder.collecting && state.sessionIdPref.read() != 0L);
        assertTrue(rt.eventRecorder.triggerFetchTask.scheduledAt != 0L && state.startupFlag.value());
        // A second initialisation task on an already started runtime must throw, and failure
        // returns this message.
        assertEquals("Can't initialize twice", failure(rt, new TaskRunnable(rt, 20, new InitParams(null, APP_ID))));
    }

    @Test
    public void appIdChangeWipesStoredData() {
        allowUpload();
        PersistedState state = start(null, APP_ID).persistedState;
        long firstOpen = state.firstOpen.read();
        state.instanceId.write("instance");
        state.preferences().edit().putBoolean("measurement_enabled", false).apply();
        // Creating the local database file gives the wipe something to delete, which the final
        // assertion checks.
        app.openOrCreateDatabase(LocalStore.DATABASE, 0, null).close();
        // Advancing the clock makes a re-stamped first open strictly later than the original, so
        // the later startTime > firstOpen check can tell a reset from a kept value.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The same id keeps first open and instance id.
        state = start(null, APP_ID).persistedState;
        assertEquals(firstOpen, state.firstOpen.read());
        assertEquals("instance", state.instanceId.read());
        AnalyticsRuntime rt = start(null, "1:123:android:other");
        state = rt.persistedState;
        assertTrue(rt.startTime > firstOpen && rt.startTime == state.firstOpen.read());
        assertNull(state.instanceId.read());
        // The stored false is read back instead of the default true, so this preference survives
        // the app id change even though instance id and first open are reset.
        assertFalse(state.preferences().getBoolean("measurement_enabled", true));
        assertFalse(app.getDatabasePath(LocalStore.DATABASE).exists());
    }

    @Test
    public void consentByPrecedence() {
        Bundle settings = new Bundle();
        settings.putString("analytics_storage", "denied");
        settings.putString("ad_user_data", "granted");
        settings.putString("ad_personalization", "denied");
        // Without an app id the start bundle's consent (source 30) beats nothing stored (100).
        AnalyticsRuntime rt = start(new Y_2(1L, settings, "app"), null);
        PersistedState state = rt.persistedState;
        // The consent string ends with the source 30 from the start bundle.
        assertEquals("-0@30", state.consentState().toString());
        assertEquals("30;1;0;", state.preferences().getString("dma_consent_settings", null));
        // The denied ad_personalization setting surfaces as the user property value "false".
        assertEquals("false", rt.eventRecorder.userProperties.get("allow_personalized_ads"));
        // With no app id there is nowhere to upload, and the runtime logs that measurement is
        // disabled.
        assertTrue(logged("Uploading is not possible. App measurement disabled"));
        // The manifest's defaults (source -10) take precedence over it; the stored ad choice stays.
        settings.putString("ad_personalization", "granted");
        Bundle metaData = new Bundle();
        metaData.putBoolean("google_analytics_default_allow_analytics_storage", true);
        // Changing the package info's metadata before the next start is what makes the manifest
        // default visible to it.
        shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        state = start(new Y_2(1L, settings, "app"), null).persistedState;
        assertEquals("-1@-10", state.consentState().toString());
        assertFalse(state.adPersonalization.read());
    }

    @Test
    public void scheduledTaskRunsOnceOnWorker() {
        AnalyticsRuntime rt = start(null, APP_ID);
        RecorderTask fetch = new RecorderTask(rt.eventRecorder, rt, 0);
        // Scheduling with zero delay may post work to the main looper, which then hands it to the
        // scheduler. Both loopers are idled before the explicit run below.
        fetch.schedule(0L);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(rt.scheduler.looper).idle();
        run(rt, new TaskRunnable(fetch, 18, rt));
        // Exactly one FETCH_TRIGGERS broadcast shows that scheduling and the explicit run together
        // performed the fetch once.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> EventRecorder.FETCH_TRIGGERS.equals(intent.getAction())).count());
    }

    @Test
    public void changedExternalIdResetsIdentity() {
        EventRecorder rec = start(null, APP_ID).eventRecorder;
        rec.instanceIdRef.set("instance");
        // The first external id leaves the existing instance id in place.
        run(rec.runtime, new TaskRunnable("user1", 22, rec));
        assertEquals("instance", rec.instanceIdRef.get());
        // Switching to a different external id clears the instance id.
        run(rec.runtime, new TaskRunnable("user2", 22, rec));
        assertNull(rec.instanceIdRef.get());
    }

    @Test
    public void newerTriggersProcessedInOrder() {
        AnalyticsRuntime rt = start(null, APP_ID);
        // Seeds group 1 with last timestamp 100, so triggers in that group at or before 100 are
        // dropped.
        rt.persistedState.preferences().edit().putString("trigger_timestamps", "1=100,").apply();
        // Traced: a (50, group 1) is not newer than 100 and is dropped. c (300, group 1), b (150,
        // group 2) and d (200, group 2) are kept. Each group stores its newest timestamp, giving
        // 1=300 and 2=200. Trigger data is written in timestamp order: b, d, c.
        List<TriggerUri> triggers = List.of(new TriggerUri("c", 300L, 1), new TriggerUri("a", 50L, 1),
                new TriggerUri("d", 200L, 2), new TriggerUri("b", 150L, 2));
        run(rt, new TaskRunnable(triggers, 23, rt.eventRecorder));
        assertEquals("1=300,2=200,", rt.persistedState.preferences().getString("trigger_timestamps", null));
        assertEquals("b\nd\nc\n", rt.persistedState.triggerData.read());
    }

    @Test
    public void sessionId() {
        AnalyticsRuntime rt = start(null, APP_ID);
        PersistedState state = rt.persistedState;
        long now = System.currentTimeMillis();
        state.sessionIdPref.write(42L);
        state.sessionActivity.write(now);
        // Live, expired, then live with storage consent denied.
        assertEquals(42L, sessionAnswer(rt).getLong("r"));
        // One millisecond past SESSION_TIMEOUT since the last activity counts as expired.
        state.sessionActivity.write(now - PersistedState.SESSION_TIMEOUT - 1);
        assertNull(sessionAnswer(rt));
        state.sessionActivity.write(now);
        state.writeConsent(ConsentState.parse("10", 30));
        assertNull(sessionAnswer(rt));
    }

    private Bundle sessionAnswer(AnalyticsRuntime rt) {
        // Starts from an empty bundle, not null, so a null result proves the callback was given
        // null rather than never called.
        AtomicReference<Bundle> answer = new AtomicReference<>(new Bundle());
        run(rt, new TaskRunnable(rt.eventRecorder, 24, (O_2) answer::set));
        return answer.get();
    }

    @Test
    public void measurementEnabled() {
        EventRecorder rec = start(null, APP_ID).eventRecorder;
        // Disabling stops collection on the recorder and makes the runtime report itself disabled.
        run(rec.runtime, new TaskRunnable(rec, 25, false));
        assertFalse(rec.collecting || rec.runtime.isEnabled());
        run(rec.runtime, new TaskRunnable(rec, 25, true));
        assertTrue(rec.collecting);
    }

    @Test
    public void eventInterceptorIsSetOnce() {
        AnalyticsRuntime rt = start(null, APP_ID);
        // The service wraps the already started runtime, so interceptor calls reach its event
        // recorder.
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService(rt);
        LinkedHandle interceptor = new LinkedHandle((ValueMarker) null);
        run(rt, new TaskRunnable(service, 27, interceptor));
        assertEquals(interceptor, rt.eventRecorder.eventInterceptor);
        // A second non-null interceptor is refused while one is set.
        assertEquals("EventInterceptor already set.",
                failure(rt, new TaskRunnable(service, 27, new LinkedHandle((ValueMarker) null))));
        // Passing null is allowed even while an interceptor is set, and it clears it.
        run(rt, new TaskRunnable(service, 27, null));
        assertNull(rt.eventRecorder.eventInterceptor);
    }
}
