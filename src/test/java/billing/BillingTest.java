/*
 * Tests BillingCore's request paths against an in-process Binder that is registered under the
 * store package and billing action, so core.connect() binds to it in setUp. Both listeners append
 * [outcome, value] pairs to one answers list, and tests read them by index in call order. Log
 * checks count lines under the BillingClient tag. The cases cover query and consume, fallbacks
 * after disconnect or with no store, time-outs for each request kind, a long task that is
 * cancelled once, routing of purchase updates, override results read from a future, and consuming
 * purchases that a test adds.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.ServiceTask;
import app.dispatch.TaskRunnable;
import callbacks.OverrideCallback;
import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.internal.play_billing.n0_2;
import io.flutter.plugins.inapppurchase.a;
import io.flutter.plugins.inapppurchase.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The bind only resolves for a component whose name matches what setUp registers with the
     * package manager and the application shadow.
     */
    private final ComponentName storeName = new ComponentName(BillingCore.STORE_PACKAGE, "StoreBillingService");
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Both listeners share answers, so an index reflects the order of answers across consume and
     * query calls together.
     */
    private final d_2 listener = new d_2((outcome, value) -> answers.add(new Object[] {outcome, value}));
    private final a queryListener = new a((outcome, value) -> answers.add(new Object[] {outcome, value}));
    /**
     * Each test starts with a store that holds no purchases, so a consume answers ITEM_NOT_OWNED
     * unless the test first calls addPurchase.
     */
    private final StoreBillingService store = new StoreBillingService();
    private Application app;
    private BillingCore core;

    @Before
    public void setUp() {
        // The host's part: the store is installed and its billing service answers binds.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(storeName);
        shadowOf(app.getPackageManager()).addIntentFilterForService(storeName, new IntentFilter(BillingCore.BILLING_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(storeName, store);
        core = new BillingCore(app, null);
        // connect must report that a bind started, and the idle lets the queued connection
        // callback run before any test posts a request.
        assertTrue(core.connect());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAnswer(int index, BillingOutcome outcome, Object value) {
        assertSame(outcome, answers.get(index)[0]);
        assertEquals(value, answers.get(index)[1]);
    }

    private int code(int index) {
        // Reads only the response code of the answer at the given index, for cases where the debug
        // message does not matter.
        return ((BillingOutcome) answers.get(index)[0]).responseCode;
    }

    private long logged(String text) {
        // Counts the BillingClient log lines containing the text; the assertions expect exact
        // counts, so a repeated log line would fail them.
        return ShadowLog.getLogsForTag("BillingClient").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void queryAsksTheStore() {
        // Kind 5 queries "inapp" purchases; the empty store answers OK with an empty token list.
        post(new ServiceTask(queryListener, core, new QueryRequest("inapp"), 5));
        assertEquals(BillingResults.OK, code(0));
        assertEquals(Collections.emptyList(), answers.get(0)[1]);
    }

    @Test
    public void consumeAsksTheStore() {
        // With no purchase "t1" the store replies code 8, and the listener receives ITEM_NOT_OWNED
        // along with the token it asked to consume.
        post(new ServiceTask(listener, core, new ConsumeRequest("t1"), 6));
        assertEquals(BillingResults.ITEM_NOT_OWNED, code(0));
        assertEquals("t1", answers.get(0)[1]);
    }

    @Test
    public void consumeFallbackSaysWhy() {
        // Disconnects the connection bound in setUp, so the next consume cannot reach the store
        // and takes the disconnected fallback.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(storeName);
        post(new ServiceTask(listener, core, new ConsumeRequest("t1"), 7));
        assertAnswer(0, BillingResults.disconnected, "t1");
        // A client that found no store: the consume can't be sent and takes the fallback.
        post(new ServiceTask(listener, new BillingCore(app, null), new ConsumeRequest("t2"), 6));
        assertAnswer(1, BillingResults.unavailable, "t2");
        // Both fallbacks log "event 24 for request 4" once each, which gives the count of 2.
        assertEquals(2, logged("event 24 for request 4"));
    }

    @Test
    public void consumeTimeout() {
        // In this argument order (core, listener, request, 4, 0) the consume time-out is used: the
        // listener gets FAILED and one line with "response 6" is logged.
        post(new ServiceTask(core, listener, new ConsumeRequest("t1"), 4, 0));
        assertAnswer(0, BillingResults.FAILED, "t1");
        assertEquals(1, logged("event 24 for request 4: response 6"));
    }

    @Test
    public void requestTimeouts() {
        // Kind 6 answers through the query listener, and kinds 2 and 6 answer with an empty list
        // while the others answer null; each kind logs "event 24" exactly once.
        int[] kinds = {2, 3, 5, 6, 8, 9, 10, 11};
        for (int kind : kinds) {
            post(new TaskRunnable(kind == 6 ? queryListener : listener, kind, core));
        }
        for (int i = 0; i < kinds.length; i++) {
            Object value = kinds[i] == 2 || kinds[i] == 6 ? Collections.emptyList() : null;
            assertAnswer(i, BillingResults.timeout, value);
        }
        assertEquals(kinds.length, logged("event 24"));
    }

    @Test
    public void longTaskIsCancelledOnce() {
        int[] fallbacks = {0};
        FutureTask<Object> running = new FutureTask<>(() -> null);
        TaskRunnable task = new TaskRunnable(running, (Runnable) () -> fallbacks[0]++, 4);
        post(task);
        post(task);
        assertTrue(running.isCancelled());
        assertEquals(1, fallbacks[0]);
        assertEquals(1, logged("taking too long"));
        FutureTask<Object> done = new FutureTask<>(() -> null);
        // The future completes before it is posted, so the task must neither cancel it nor run the
        // fallback, leaving the count at 1.
        done.run();
        post(new TaskRunnable(done, (Runnable) () -> fallbacks[0]++, 4));
        assertFalse(done.isCancelled());
        assertEquals(1, fallbacks[0]);
    }

    @Test
    public void purchasesUpdateGoesToListener() {
        BillingCore listening = new BillingCore(app, (outcome, tokens) -> answers.add(new Object[] {outcome, tokens}));
        // Kind 7 hands the outcome to the purchases listener of the given core, with a null token
        // list.
        post(new TaskRunnable(BillingResults.FAILED, 7, listening));
        assertAnswer(0, BillingResults.FAILED, null);
        // The setUp core has no purchases listener, so nothing is added to answers and "No valid
        // listener" is logged once.
        post(new TaskRunnable(BillingResults.FAILED, 7, core));
        assertEquals(1, answers.size());
        assertEquals(1, logged("No valid listener"));
    }

    private OverrideCallback override(List<Object> seen) {
        // The 2 appears as the request number in the logged event 105 line; seen collects either
        // the outcome or the string "continue".
        return new OverrideCallback(core.logger, 2, seen::add, () -> seen.add("continue"));
    }

    @Test
    public void overrideFromFuture() {
        List<Object> seen = new ArrayList<>();
        n0_2<Integer> future = new n0_2<>();
        // The future is already set to 7 when kind 17 runs, so the outcome carries response code
        // 7.
        future.set(7);
        post(new TaskRunnable(override(seen), 17, future));
        assertEquals(7, ((BillingOutcome) seen.get(0)).responseCode);
        assertEquals(1, logged("event 105 for request 2: response 7"));
    }

    @Test
    public void noOverrideContinues() {
        List<Object> seen = new ArrayList<>();
        n0_2<Integer> zero = new n0_2<>();
        zero.set(0);
        n0_2<Integer> failed = new n0_2<>();
        failed.setException(new IllegalStateException("no value"));
        // A zero value, a failed future and a future that was never set each lead to "continue";
        // exactly two of these three runs log a throwable.
        post(new TaskRunnable(override(seen), 17, zero));
        post(new TaskRunnable(override(seen), 17, failed));
        post(new TaskRunnable(override(seen), 17, new n0_2<Integer>()));
        assertEquals(List.of("continue", "continue", "continue"), seen);
        assertEquals(2, ShadowLog.getLogsForTag("BillingClient").stream().filter(l -> l.throwable != null).count());
    }

    @Test
    public void unpaidStoreConsumesOnlyAddedPurchasesOnce() {
        // The query then lists "paid", the first consume removes it with OK, and the second
        // consume finds it gone and answers ITEM_NOT_OWNED.
        store.addPurchase("inapp", "paid");
        post(new ServiceTask(queryListener, core, new QueryRequest("inapp"), 5));
        post(new ServiceTask(listener, core, new ConsumeRequest("paid"), 6));
        post(new ServiceTask(listener, core, new ConsumeRequest("paid"), 6));
        assertEquals(List.of("paid"), answers.get(0)[1]);
        assertEquals(BillingResults.OK, code(1));
        assertEquals(BillingResults.ITEM_NOT_OWNED, code(2));
    }
}
