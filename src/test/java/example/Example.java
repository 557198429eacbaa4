/*
 * Runs analytics start-up and three billing requests the way an app would, and prints the results
 * instead of asserting them. Analytics start-up is posted to the runtime's own scheduler, and only
 * runs when that scheduler's looper is idled; after that the FA log lines and the stored
 * first-open value are printed. Billing then needs the store's service registered and bound, and
 * the connection delivered by a main-looper idle, before requests are posted. The three billing
 * tasks are queued on the main looper and all run in post order during the final idle, with each
 * listener printing through print.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsRuntime;
import analytics.InitParams;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import app.dispatch.ServiceTask;
import app.dispatch.TaskRunnable;
import billing.BillingCore;
import billing.ConsumeRequest;
import billing.QueryRequest;
import com.android.vending.billing.StoreBillingService;
import io.flutter.plugins.inapppurchase.a;
import io.flutter.plugins.inapppurchase.d_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Runs a few tasks as an app would and prints what comes back: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Handler main = new Handler(Looper.getMainLooper());

        // Analytics start-up (TaskRunnable kind 20) on the runtime's worker.
        AnalyticsRuntime runtime = new AnalyticsRuntime(app, null);
        // Nothing runs yet: the task waits on the scheduler's looper until the next line idles it.
        runtime.scheduler.post(new TaskRunnable(runtime, 20, new InitParams(null, "1:123:android:abc")));
        shadowOf(runtime.scheduler.looper).idle();
        ShadowLog.getLogsForTag("FA").forEach(line -> System.out.println("analytics: " + line.msg));
        System.out.println("analytics: first open stored " + runtime.persistedState.firstOpen.read());

        // The host's part: the store's billing service (the unpaid stand-in) answers the bind.
        ComponentName store = new ComponentName(BillingCore.STORE_PACKAGE, "StoreBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(BillingCore.BILLING_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(store, new StoreBillingService());
        BillingCore billing = new BillingCore(app, null);
        // The result of connect is not checked, and the idle that follows lets the connection
        // callback run before any request is posted.
        billing.connect();
        shadowOf(Looper.getMainLooper()).idle();

        // A purchases query (ServiceTask kind 5), a consume (kind 6) and a consume time-out (kind 4).
        main.post(new ServiceTask(new a((outcome, list) -> print("query", outcome, list)), billing,
                new QueryRequest("inapp"), 5));
        main.post(new ServiceTask(new d_2((outcome, token) -> print("consume", outcome, token)), billing,
                new ConsumeRequest("token-1"), 6));
        // With core first and a trailing 0, the ServiceTask takes its consume time-out form, so
        // this listener prints a time-out result instead of a store answer.
        main.post(new ServiceTask(billing, new d_2((outcome, token) -> print("consume time-out", outcome, token)),
                new ConsumeRequest("token-2"), 4, 0));
        // A single idle runs the query, the consume and the time-out in the order they were
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String what, billing.BillingOutcome outcome, Object value) {
        // Prints the response code, the quoted debug message and the value that came with the
        // outcome.
        System.out.println("billing " + what + ": code " + outcome.responseCode + " \"" + outcome.debugMessage
                + "\" -> " + value);
    }
}
