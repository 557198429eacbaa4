/*
 * Tests for the dispatch classes, which drive TaskRunnable and ServiceTask with small callbacks
 * and check what reaches views, consumers, menus and loader data. Most tests post a task to the
 * main looper and idle it, so the task and anything it queues have run before the assertions.
 * Callbacks append to the shared got list, so a test can check both the values delivered and their
 * order. One test delivers from a worker thread and then idles the main looper, and one test
 * checks only toString and a wrapper's delegate.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.wrapper.MeasurementWrapper;
import callbacks.OverrideCallback;
import com.google.android.gms.internal.measurement.w0_2;
import font.FontCallbackHolder;
import loader.BackgroundLoader;
import loader.LoadTask;
import menu.MenuModel;
import observers.LoaderLiveData;
import util.ValueConsumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallTasksTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a freshly set-up
     * Activity and an empty got list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Tests compare the whole list against an expected list, so both the values that arrive and
     * the order they arrive in matter.
     */
    private final List<Object> got = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Posting and then idling runs the task synchronously, together with anything it posts while
     * running, before the caller's next line.
     */
    private void post(Runnable task) {
        main.post(task);
        idle();
    }

    /**
     * Runs every message that is due on the paused Robolectric main looper, and is used on its own
     * after a worker thread has been joined.
     */
    private void idle() {
        shadowOf(main.getLooper()).idle();
    }

    /**
     * The expected MONOSPACE shows that only the first delivery is applied: it goes to a target
     * that is still waiting for a font.
     */
    @Test
    public void fontReachesWaitingTarget() {
        TextView view = new TextView(activity);
        FontTarget target = new FontTarget(view);
        post(new ServiceTask(null, new WeakReference<>(target), Typeface.MONOSPACE, 0));
        // With the flag cleared the target no longer waits, so the SERIF task that follows must
        // leave the view's typeface as it is.
        target.fontPending = false;
        post(new ServiceTask(null, new WeakReference<>(target), Typeface.SERIF, 0));
        WeakReference<FontTarget> gone = new WeakReference<>(new FontTarget(view));
        // After clear() the reference yields null, so the task finds no target; it must neither
        // throw nor touch the shared view.
        gone.clear();
        post(new ServiceTask(null, gone, Typeface.SERIF, 0));
        assertSame(Typeface.MONOSPACE, view.getTypeface());
    }

    @Test
    public void valuesReachConsumers() {
        // The expected list [SERIF, 42, null] comes from these four tasks: this holder adds SERIF,
        // the holder with a null consumer adds nothing, ok adds 42, and fails adds null.
        post(new ServiceTask(null, new FontCallbackHolder(got::add), Typeface.SERIF, 1));
        post(new ServiceTask(null, new FontCallbackHolder(null), Typeface.SERIF, 1));
        ValueConsumer sink = got::add;
        // 1 / 0 throws ArithmeticException only when call() runs, so the failing task hands the
        // sink null and does not throw out of the looper.
        Callable<?> ok = () -> 42, fails = () -> 1 / 0;
        post(new ServiceTask(ok, sink, main, 3, 0));
        post(new ServiceTask(fails, sink, main, 3, 0));
        assertEquals(Arrays.asList(Typeface.SERIF, 42, null), got);
    }

    @Test
    public void pendingPopupOpensWhenAttached() {
        View menuView = new View(activity);
        activity.setContentView(menuView);
        TextView content = new TextView(activity);
        AnchoredPopup popup = new AnchoredPopup(menuView, content);
        OverflowMenuController menu = new OverflowMenuController(
                new MenuModel(() -> got.add(popup.isShowing())), menuView);
        // The assignment both stores the task in pendingOpen and posts it, which lets the later
        // assertions check that running the task cleared the field.
        post(menu.pendingOpen = new TaskRunnable(menu, 0, popup));
        assertEquals(List.of(false), got);
        assertTrue(popup.isShowing());
        // Focusable, so Back or an outside touch closes it.
        assertEquals(0, ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertNull(menu.pendingOpen);
        // This view is never attached to a window, so no overflow popup may be recorded, yet
        // pendingOpen must still be cleared.
        View detached = new View(activity);
        menu = new OverflowMenuController(null, detached);
        post(menu.pendingOpen = new TaskRunnable(menu, 0, new AnchoredPopup(detached, detached)));
        assertNull(menu.overflowPopup);
        assertNull(menu.pendingOpen);
    }

    @Test
    public void loadResultReachesData() throws Exception {
        LoaderLiveData data = new LoaderLiveData();
        String[] next = {"a"};
        // Runnable::run runs the load inline on the calling thread, and the supplier reads
        // next[0], so the test can change the next result between steps.
        BackgroundLoader loader = new BackgroundLoader(Runnable::run, () -> next[0], data);
        LoadTask task = loader.currentTask = new LoadTask(loader);
        post(loader::executePendingTask);
        assertEquals("a", data.getValue());
        // A cancelled task that is also the cancellingTask, with a fresh current task, is set up
        // here; the expected "b" shows that the stale value is dropped and a new load supplies
        // next[0].
        task.cancelled.set(true);
        loader.cancellingTask = task;
        loader.currentTask = new LoadTask(loader);
        next[0] = "b";
        post(new TaskRunnable(task, 1, "stale"));
        assertEquals("b", data.getValue());
        loader.currentTask = task = new LoadTask(loader);
        // This delivers from a thread other than main; after join, idle() runs whatever was left
        // queued on the main looper, so "c" is visible.
        Thread worker = new Thread(new TaskRunnable(task, 1, "c"));
        worker.start();
        worker.join();
        idle();
        assertEquals("c", data.getValue());
        // Once the loader is abandoned, "d" must not reach the data, and currentTask must stay the
        // same task.
        loader.abandoned = true;
        loader.currentTask = task = new LoadTask(loader);
        post(new TaskRunnable(task, 1, "d"));
        assertEquals("c", data.getValue());
        assertSame(task, loader.currentTask);
    }

    @Test
    public void kind17NamesCallbackAndWrapperKeepsDelegate() {
        OverrideCallback callback = new OverrideCallback(null, 0, null, null);
        // Kind 17 formats as TaskRunnable{callback}, while kind 0 falls back to Object's default
        // className@hash form.
        assertEquals("TaskRunnable{" + callback + "}", new TaskRunnable(callback, 17, null).toString());
        assertTrue(new TaskRunnable(callback, 0, null).toString().contains("TaskRunnable@"));
        w0_2 delegate = new w0_2() { };
        assertSame(delegate, new MeasurementWrapper(delegate).delegate);
    }
}
