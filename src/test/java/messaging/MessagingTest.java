/*
 * Tests MessengerConnection and the ServiceTask ack path against a peer Messenger that is
 * registered as the services app's service for the REGISTER action. The client's executor is a
 * real thread, so tests poll with await, idling the main looper between checks so that callbacks
 * queued there can run. Binding failures are checked by registering no service, and then a plain
 * Binder. The time-out test holds the executor so that a request is pending, then runs
 * TaskRunnable kind 13 on the executor before the peer's answer is let through on the main looper.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.dispatch.ServiceTask;
import app.dispatch.TaskRunnable;
import com.google.android.gms.stand_in.MessengerPeerService;
import messenger.PendingRequest;
import tasks.PendingTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Received messages are read from peer.received, which is empty until the client sends
     * something.
     */
    private final MessengerPeerService peer = new MessengerPeerService();

    /** Registers a binder as the services app's service that the client binds. */
    private void registerService(IBinder binder) {
        ComponentName name = new ComponentName("com.google.android.gms", MessengerPeerService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.google.android.c2dm.intent.REGISTER"));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
    }

    /** Idles the main looper until the condition holds; the client's executor is a real thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of about 10 ms each, roughly five seconds, idling the main looper in
        // each round so that work the executor queued there can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private CountDownLatch postAck(Intent intent) {
        CountDownLatch done = new CountDownLatch(1);
        // Kind 8 sends an ack for the envelope's intent and counts the latch down when done, so
        // callers wait for its count to reach zero.
        new Handler(Looper.getMainLooper()).post(new ServiceTask(done, app, new MessageEnvelope(intent), 8));
        return done;
    }

    private static int pendingCount(messenger.MessengerConnection connection) {
        // Reads the map under the connection's own monitor, because the executor thread changes it
        // while the test polls.
        synchronized (connection) {
            return connection.pending.size();
        }
    }

    @Test
    public void ackIsSentAndLatchReleasedOnAnswer() throws Exception {
        registerService(peer.messenger.getBinder());
        // An intent without a message_id needs no ack: the latch is released after one idle and
        // the peer receives nothing.
        CountDownLatch noId = postAck(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, noId.getCount());
        assertTrue(peer.received.isEmpty());

        // The expected message has what 2 and carries the id as google.message_id, the product id
        // 7 and supports_message_handled set to true.
        CountDownLatch done = postAck(new Intent().putExtra("message_id", "m1").putExtra("google.product_id", 7));
        await(() -> done.getCount() == 0);
        Message sent = peer.received.get(0);
        assertEquals(2, sent.what);
        assertEquals("m1", sent.getData().getString("google.message_id"));
        assertEquals(7, sent.getData().getInt("google.product_id"));
        assertTrue(sent.getData().getBoolean("supports_message_handled"));
    }

    @Test
    public void badBindingsFailTheRequests() throws Exception {
        MessengerConnection client = MessengerConnection.getInstance(app);
        // No service is registered yet, so the bind yields no binder and the request fails with
        // "Null service connection".
        PendingTask nullBinder = client.send(1, new Bundle());
        await(nullBinder::isComplete);
        assertEquals("Null service connection", nullBinder.getFailure().getMessage());

        // A plain Binder is not a Messenger, so the next request fails with an invalid interface
        // descriptor error.
        registerService(new Binder());
        PendingTask notMessenger = client.send(1, new Bundle());
        await(notMessenger::isComplete);
        assertTrue(notMessenger.getFailure().getMessage().startsWith("Invalid interface descriptor"));
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        registerService(peer.messenger.getBinder());
        MessengerConnection client = MessengerConnection.getInstance(app);
        PendingTask task = client.send(1, new Bundle());
        messenger.MessengerConnection connection = client.connection;
        // The executor waits until the connection is delivered, so the request goes out after this
        // idle; the main looper then stays paused and the peer does not answer yet.
        CountDownLatch delivered = new CountDownLatch(1);
        // This blocks the executor, so the request is only sent after the main looper has
        // delivered the connection.
        client.executor.execute(() -> {
            try {
                delivered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        delivered.countDown();
        // Waits until the request has been added to pending, so valueAt(0) below has an entry to
        // read.
        for (int i = 0; i < 500 && pendingCount(connection) == 0; i++) {
            Thread.sleep(10);
        }
        PendingRequest request = connection.pending.valueAt(0);
        // The time-out runs on the client's executor before the peer (on the main looper) answers.
        client.executor.submit(new TaskRunnable(request, 13, connection)).get(5, TimeUnit.SECONDS);
        assertEquals("Timed out waiting for response", task.getFailure().getMessage());
        assertEquals(3, connection.state);

        // The late answer and a second time-out leave the failed request alone.
        shadowOf(Looper.getMainLooper()).idle();
        // The late answer and a second time-out must not reopen the request; the peer still holds
        // only the one message it was sent.
        client.executor.submit(new TaskRunnable(request, 13, connection)).get(5, TimeUnit.SECONDS);
        assertEquals(1, peer.received.size());
    }
}
