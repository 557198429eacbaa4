package sync;

import java.util.concurrent.CountDownLatch;

import tasks.PendingTask;

/** Releases a waiting thread: counts the latch down once the task completes, however it ends. */
public final class LatchCallback implements PendingTask.Listener {
    private final CountDownLatch latch;
    // Which work the callback does: 0 counts the latch down (the only kind the code uses).
    private final int kind;

    public LatchCallback(CountDownLatch latch, int kind) {
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void onComplete(PendingTask task) {
        switch (kind) {
            case 0:
                latch.countDown();
                return;
            default:
                throw new IllegalStateException("Unknown kind: " + kind);
        }
    }
}
