/*
 * Drives the analytics runtime against the measurement service that Robolectric sets up in the
 * same test process. Binds to the service's component name are answered with that service's
 * binder, so whatever the app-side bridge sends lands in the engine, where tests read its database
 * and app records. Each step is posted to the runtime's scheduler, and the loopers are drained by
 * hand, so assertions run only after both sides have finished. Tests cover consent forwarding,
 * screen and upload reports, disconnects, instance ids and a job-service run.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import app.dispatch.ServiceTask;
import app.dispatch.TaskRunnable;
import com.google.android.gms.internal.measurement.B_2;
import com.google.android.gms.internal.measurement.S_2;
import com.google.android.gms.measurement.AppMeasurementJobService;
import com.google.android.gms.measurement.AppMeasurementService;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.stand_in.InstallReferrerStandIn;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String APP_ID = "1:123:android:abc";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName name = new ComponentName(app.getPackageName(), ServiceBridge.SERVICE_CLASS);
    private AnalyticsRuntime runtime;
    private EngineBinder engine;
    private ServiceBridge bridge;

    /** The host's part: permissions, the declared receiver and service, which answers binds. */
    @Before
    public void start() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(
                new ComponentName(app, "com.google.android.gms.measurement.AppMeasurementReceiver"));
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        engine = (EngineBinder) Robolectric.setupService(AppMeasurementService.class).onBind(null);
        // From here on, every bind to name hands back this binder, so the bridge talks to the same
        // engine that the tests read through engine.engine.
        shadowOf(app).setComponentNameAndServiceForBindService(name, engine);
        startApp(APP_ID);
    }

    private void startApp(String appId) {
        runtime = new AnalyticsRuntime(app, null);
        // Kind 20 initializes the runtime with the given app id; null is passed by the test that
        // supplies admob_app_id in the manifest metadata instead.
        run(new TaskRunnable(runtime, 20, new InitParams(null, appId)));
        bridge = runtime.bridge();
    }

    private void run(Runnable task) {
        runtime.scheduler.post(task);
        // The scheduler is drained again after the main looper, so work that the main looper posts
        // back onto it also runs; the engine's looper goes last, so calls that reached the service
        // are processed before any assertion.
        shadowOf(runtime.scheduler.looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(runtime.scheduler.looper).idle();
        shadowOf(engine.engine.runtime.scheduler.looper).idle();
    }

    /**
     * Searches every line logged under the FA tag during the test, so a match may come from an
     * earlier step of the same test.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(line -> line.msg.contains(text));
    }

    private String sentDma() {
        // Reads what the service side recorded for APP_ID, which is what the bridge actually sent.
        return engine.engine.findApp(APP_ID).dmaConsent;
    }

    @Test
    public void dmaConsentByPrecedence() {
        // No services app: only stored; then updateApp, then updateConsent, by its version.
        long[] versions = {0L, ServiceBridge.APP_UPDATE_VERSION, ServiceBridge.DMA_UPDATE_VERSION};
        for (int i = 0; i < 3; i++) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = ServiceBridge.SERVICES_PACKAGE;
            gms.setLongVersionCode(versions[i]);
            shadowOf(app.getPackageManager()).installPackage(gms);
            // The second argument runs 40, 15 and then -10, each lower than the one before; the
            // later 30 is higher than the last accepted value.
            DmaConsent consent = new DmaConsent(i == 1, 40 - 25 * i, null, null);
            run(new TaskRunnable(runtime.eventRecorder, 26, consent));
            assertEquals(consent.serialized, runtime.persistedState.preferences().getString("dma_consent_settings", null));
            // At version 0 the consent is only stored locally; both later versions also deliver it
            // to the service.
            assertEquals(i == 0 ? null : consent.serialized, sentDma());
        }
        String sent = sentDma();
        // This consent is refused: the sent value stays unchanged and the refusal is logged.
        run(new TaskRunnable(runtime.eventRecorder, 26, new DmaConsent(true, 30, null, null)));
        assertEquals(sent, sentDma());
        assertTrue(logged("Lower precedence consent"));
    }

    @Test
    public void currentScreenReachesService() {
        run(new TaskRunnable(bridge, 28, new ScreenInfo(5L, "Home", "Main")));
        // A null screen also reaches the service, so two _vs events are expected, one per call.
        run(new TaskRunnable(bridge, 28, null));
        SQLiteDatabase db = engine.engine.database.database();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "events", "name=?", new String[]{"_vs"}));
    }

    @Test
    public void serviceDisconnect() {
        // The first connection the runtime bound; calling its disconnect callback by hand acts as
        // if the service went away.
        var connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(name);
        AtomicReference<String> id = new AtomicReference<>();
        // The fetch gets no answer while disconnected, so id stays null until the reconnection
        // below.
        run(() -> bridge.fetchInstanceId(id));
        assertNull(id.get());
        assertTrue(logged("Disconnected from device"));
        // Calls meanwhile find no service.
        run(new TaskRunnable(bridge, 28, null));
        assertTrue(logged("Failed to send current screen"));
        // An upload status sent while disconnected is dropped with an sgtm log line instead of
        // being delivered.
        run(new ServiceTask(bridge, bridge.buildAppRecord(false), new UploadStatus(1L, 1, 0L), 16, 0));
        assertTrue(logged("[sgtm] Discarding data"));
        connection.onServiceConnected(name, engine);
        // The empty task only drains the loopers so that the reconnection's queued work runs; the
        // fetch made while disconnected then fills id.
        run(() -> { });
        assertEquals(runtime.persistedState.instanceId.read(), id.get());
    }

    @Test
    public void admobOnlyAppGetsInstanceId() {
        Bundle metaData = new Bundle();
        metaData.putString("admob_app_id", "ca-app-pub-1~2");
        // Puts admob_app_id into the app's manifest metadata before a restart with no app id; the
        // engine must then know the app by that value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        startApp(null);
        assertNotNull(engine.engine.findApp("ca-app-pub-1~2"));
    }

    @Test
    public void dynamiteCallReachesRuntime() {
        S_2 receiver = new S_2();
        // Kind 19 routes the call through a dynamite service built on this runtime; the value
        // under key r in the receiver's result must equal the stored instance id.
        run(new TaskRunnable(receiver, 19, new AppMeasurementDynamiteService(runtime)));
        assertEquals(runtime.persistedState.instanceId.read(), receiver.result.getString("r"));
    }

    private String askReferrer(InstallReferrerStandIn host, String pkg) {
        // Kind 10 sends the referrer request for pkg to the host; the call is made as a step of
        // run(), and any IllegalStateException message is captured and returned, or null if
        // nothing was thrown.
        ServiceTask task = new ServiceTask(new ReferrerRequest(bridge, pkg), new B_2(host), null, 10);
        String[] thrown = new String[1];
        run(() -> {
            try {
                task.run();
            } catch (IllegalStateException e) {
                thrown[0] = e.getMessage();
            }
        });
        return thrown[0];
    }

    @Test
    public void installReferrer() {
        InstallReferrerStandIn host = new InstallReferrerStandIn();
        host.referrers.put(app.getPackageName(), new Bundle());
        // Both packages end in the same client-side exception; only the package the host holds no
        // referrer for logs a null response.
        assertEquals("Unexpected call on client side", askReferrer(host, app.getPackageName()));
        assertFalse(logged("returned a null response"));
        assertEquals("Unexpected call on client side", askReferrer(host, "other"));
        assertTrue(logged("returned a null response"));
    }

    @Test
    public void uploadStatusReachesService() {
        SQLiteDatabase db = engine.engine.database.database();
        // Row 7 is queued for APP_ID; reporting a status for row 7 must remove it and leave the
        // queue empty.
        db.execSQL("INSERT INTO upload_queue (rowId, app_id, upload_uri, upload_type) VALUES (7, ?, 'https://s.a/u', 1)",
                new Object[]{APP_ID});
        run(new ServiceTask(bridge, bridge.buildAppRecord(false), new UploadStatus(7L, 1, 0L), 16, 0));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "upload_queue"));
    }

    @Test
    public void instanceIdByConsent() throws Exception {
        AtomicReference<String> id = new AtomicReference<>("stale");
        long start = System.nanoTime();
        // The task is posted without run(), so the scheduler processes it on its own while this
        // thread waits; holding id's monitor across the post keeps a notify on id from arriving
        // before wait releases it.
        synchronized (id) {
            runtime.scheduler.post(new ServiceTask(id, bridge.buildAppRecord(false), bridge, 17, 0));
            id.wait(5000);
        }
        // 4e9 ns is 4 s, under the 5000 ms limit, so passing shows that the wait ended early
        // rather than timing out.
        assertTrue(System.nanoTime() - start < 4e9); // woken
        assertEquals(runtime.persistedState.instanceId.read(), id.get());
        // A new user gets a new id.
        String old = id.get();
        // Two changes of user (kind 22) must make the next fetch return an id different from the
        // old one.
        run(new TaskRunnable("user1", 22, runtime.eventRecorder));
        run(new TaskRunnable("user2", 22, runtime.eventRecorder));
        run(() -> bridge.fetchInstanceId(id));
        assertNotEquals(old, id.get());
        // Also when the user changes before the bind answers: start-up's fetch doesn't bring the old id back.
        old = id.get();
        // Reassigning runtime also retargets run(), which posts to runtime.scheduler; the three
        // posts below are queued before any looper is drained, so the user changes land while
        // start-up is still in progress.
        runtime = new AnalyticsRuntime(app, null);
        runtime.scheduler.post(new TaskRunnable(runtime, 20, new InitParams(null, APP_ID)));
        runtime.scheduler.post(new TaskRunnable("user3", 22, runtime.eventRecorder));
        runtime.scheduler.post(new TaskRunnable("user4", 22, runtime.eventRecorder));
        run(() -> { });
        assertNull(runtime.persistedState.instanceId.read());
        // bridge still pointed at the old runtime's bridge until this line.
        bridge = runtime.bridge();
        run(() -> bridge.fetchInstanceId(id));
        assertNotEquals(old, id.get());
        assertEquals(id.get(), runtime.persistedState.instanceId.read());
        runtime.persistedState.writeConsent(ConsentState.parse("00", 0)); // storage denied
        S_2 receiver = new S_2();
        // With storage denied, kind 18 must clear the id everywhere: in the receiver's answer, in
        // the persisted value and in the recorder's reference.
        run(new ServiceTask(bridge.buildAppRecord(false), receiver, bridge, 18, 0));
        assertNull(receiver.result.getString("r"));
        assertNull(runtime.persistedState.instanceId.read());
        assertNull(runtime.eventRecorder.instanceIdRef.get());
    }

    @Test
    public void uploadJobFinished() {
        AppMeasurementJobService service = Robolectric.setupService(AppMeasurementJobService.class);
        // Returning true means the job goes on after onStartJob returns; draining the service's
        // own runtime looper lets it finish without asking for a reschedule.
        assertTrue(service.onStartJob(null));
        shadowOf(service.runtime.scheduler.looper).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertTrue(logged("processed last upload request"));
    }
}
