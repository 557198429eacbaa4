/*
 * Checks how a client connector, the sign-in handler and the resolution helper react to connection
 * results, each run as a TaskRunnable or ServiceTask posted to the main looper and idled.
 * connector registers the shared ManagedClient under "key" before building a connector, so any
 * failure the connector reports lands in managed.failure. Clearing clientsByKey shows what happens
 * when no client is registered. The broker supplies the service binder and an optional refusal,
 * and it records the last accessor it was given. helper registers the same managed client under id
 * 7, the id that failed uses.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.stand_in.ServiceBrokerStandIn;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import accounts.AccessorProxy;
import accounts.AccessorStub;
import accounts.AccountResolution;
import app.dispatch.ServiceTask;
import app.dispatch.TaskRunnable;
import clients.RemoteClient;
import connection.AvailabilityChecker;
import connection.ConnectionStatus;
import lifecycle.StageState;
import responses.SignInReply;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
    /**
     * Each connector fetches service from here; setting refusal makes a fetch fail, and
     * lastAccessor shows what a sign-in passed on.
     */
    private final ServiceBrokerStandIn broker = new ServiceBrokerStandIn();
    private final ClientConnector.Manager manager = new ClientConnector.Manager();
    private final ManagedClient managed = new ManagedClient();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void run(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The signIn flag goes to the RemoteClient. With it set, a connector fetches no service until
     * both accessor and scopes are present.
     */
    private ClientConnector connector(boolean signIn) {
        manager.clientsByKey.put("key", managed);
        return new ClientConnector(manager, "key", new RemoteClient(broker, 1, Set.of("s"), signIn));
    }

    /**
     * Every call checks that the sign-in client connects on getRemoteService and is disconnected
     * once the reply has been handled, whatever the status.
     */
    private SignInHandler signIn(ClientConnector c, ConnectionStatus status, IBinder accessor) {
        SignInHandler handler = new SignInHandler(c, Set.of("email"), broker);
        assertFalse(handler.signInClient.connected);
        handler.signInClient.getRemoteService(null, Set.of());
        assertTrue(handler.signInClient.connected);
        run(new TaskRunnable(handler, 15, new SignInReply(status, new AccountResolution(status, accessor))));
        assertFalse(handler.signInClient.connected);
        return handler;
    }

    private ResolutionHelper helper() {
        ResolutionHelper helper = new ResolutionHelper(new HostFragment(activity), new AvailabilityChecker());
        // Marked started so failures are handled at once instead of being kept as pending.
        helper.started = true;
        helper.clients.put(7, managed);
        return helper;
    }

    private static FailedAttempt failed(int code) {
        return new FailedAttempt(new ConnectionStatus(code), 7);
    }

    @Test
    public void connectionResultFetchesService() {
        broker.service = new Binder();
        ClientConnector c = connector(false);
        run(new TaskRunnable(c, 14, new ConnectionStatus(0)));
        // A success status marks the connector ready and fetches the broker's service.
        assertTrue(c.ready);
        assertSame(broker.service, c.client.service);
    }

    @Test
    public void connectionResultRules() {
        broker.service = new Binder();
        ClientConnector c = connector(true);
        run(new TaskRunnable(c, 14, new ConnectionStatus(0)));
        // Sign-in is required and no accessor or scopes are set yet, so no service is fetched.
        assertNull(c.client.service);
        c.accessor = new AccessorStub();
        c.scopes = Set.of("a");
        run(new TaskRunnable(c, 14, new ConnectionStatus(0)));
        assertSame(broker.service, c.client.service);

        broker.refusal = "not allowed";
        ClientConnector refused = connector(false);
        // A broker refusal disconnects the client and reports error code 10 to the registered
        // client.
        run(new TaskRunnable(refused, 14, new ConnectionStatus(0)));
        assertFalse(refused.client.connected);
        assertEquals(10, managed.failure.errorCode);

        ConnectionStatus failure = new ConnectionStatus(7);
        // A failing status is handed on as the same object, not copied or remapped.
        run(new TaskRunnable(refused, 14, failure));
        assertSame(failure, managed.failure);

        manager.clientsByKey.clear();
        // With no client registered under the key, the failure is dropped and the earlier one
        // stays.
        run(new TaskRunnable(c, 14, new ConnectionStatus(9)));
        assertSame(failure, managed.failure);
    }

    @Test
    public void signInReplyStoresAccessorAndFetchesService() {
        broker.service = new Binder();
        ClientConnector c = connector(true);
        // Marking the connector ready beforehand is what lets the sign-in reply go on to fetch the
        // service.
        c.ready = true;
        AccessorStub accessor = new AccessorStub();
        signIn(c, new ConnectionStatus(0), accessor);
        assertSame(accessor, c.accessor);
        assertEquals(Set.of("email"), c.scopes);
        assertSame(broker.service, c.client.service);
        assertSame(accessor, broker.lastAccessor);
    }

    @Test
    public void signInReplyRules() {
        ClientConnector c = connector(true);
        // A plain Binder is wrapped in an AccessorProxy. This connector was never marked ready, so
        // no service is fetched.
        signIn(c, new ConnectionStatus(0), new Binder());
        assertTrue(c.accessor instanceof AccessorProxy);
        assertNull(c.client.service);

        // A success status with no accessor is still reported as a failure with code 4.
        signIn(c, new ConnectionStatus(0), null);
        assertEquals(4, managed.failure.errorCode);

        ConnectionStatus failure = new ConnectionStatus(8);
        signIn(c, failure, null);
        assertSame(failure, managed.failure);
        manager.clientsByKey.clear();
        // With no registered client, this reply must only be handled without throwing; the
        // helper's own connect checks still run.
        signIn(c, new ConnectionStatus(9), null);
    }

    @Test
    public void resolvableFailureStartsResolutionActivity() {
        PendingIntent fix = PendingIntent.getActivity(activity, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        // Status 6 carries a PendingIntent, so the helper starts a resolution activity for result
        // instead of showing a dialog.
        run(new TaskRunnable(helper(), 16, new FailedAttempt(new ConnectionStatus(6, fix), 7)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(GoogleApiActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(fix, started.intent.getParcelableExtra("pending_intent", PendingIntent.class));
        assertEquals(7, started.intent.getIntExtra("failing_client_id", 0));
        // The default of true is used, so this shows that the extra is explicitly set to false.
        assertFalse(started.intent.getBooleanExtra("notify_manager", true));
    }

    @Test
    public void unresolvableFailureRules() throws Exception {
        ResolutionHelper helper = helper();
        // Code 2 has no resolution and shows an error dialog, which is cancelled so that the next
        // dialog can be told apart.
        run(new TaskRunnable(helper, 16, failed(2)));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.cancel();

        // Without an installer session for the package, code 18 creates a new dialog that is not
        // shown.
        run(new TaskRunnable(helper, 16, failed(18)));
        Dialog updating = ShadowDialog.getLatestDialog();
        assertNotSame(error, updating);
        assertFalse(updating.isShowing());

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
        params.setAppPackageName("com.google.android.gms");
        // Creating an install session for the package makes the next code 18 dialog show.
        activity.getPackageManager().getPackageInstaller().createSession(params);
        run(new TaskRunnable(helper, 16, failed(18)));
        updating = ShadowDialog.getLatestDialog();
        assertTrue(updating.isShowing());
        // The package-added broadcast for the same package dismisses that dialog once the main
        // looper is idled.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.gms")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(updating.isShowing());

        // Code 8 is handed to the client registered under id 7.
        run(new TaskRunnable(helper, 16, failed(8)));
        assertEquals(8, managed.failure.errorCode);
        helper.clients.clear();
        run(new TaskRunnable(helper, 16, failed(8)));
        helper.stop();
        // After stop, a new failure does not reach the client, so the recorded code stays 8.
        run(new TaskRunnable(helper, 16, failed(5)));
        assertEquals(8, managed.failure.errorCode);
    }

    @Test
    public void stagesReplayOntoResolutionHelper() {
        ResolutionHelper before = helper();
        before.pending = failed(8);
        Bundle saved = new Bundle();
        // The saved bundle carries the pending failure and is placed under the key "resolver", the
        // key the stage replay looks up.
        before.saveState(saved);
        Bundle state = new Bundle();
        state.putBundle("resolver", saved);

        ResolutionHelper restored = helper();
        restored.started = false;
        // Replaying this stage state with the saved bundle starts the helper, delivers the
        // restored code 8 failure to the client and clears pending.
        run(new ServiceTask(new StageState(3, state), restored, "resolver", 9));
        assertTrue(restored.started);
        assertEquals(8, managed.failure.errorCode);
        assertNull(restored.pending);

        ResolutionHelper stopped = helper();
        // This stage state, with no bundle, stops a helper that was started.
        run(new ServiceTask(new StageState(4, null), stopped, "resolver", 9));
        assertFalse(stopped.started);
    }
}
