// Stand-in for the billing library's internal abstract future. Its state y is null while it runs,
// then the value, or an i0_2 holding the failure (a CancellationException once cancelled).
package com.google.android.gms.internal.play_billing;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class r0_2<V> implements O0_2<V> {

    static final Object NULL = new Object();

    public volatile Object y;

    /** Sets the final state once; false when it was already set. */
    protected final synchronized boolean complete(Object state) {
        if (y != null) {
            return false;
        }
        y = state;
        notifyAll();
        return true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // No thread of its own runs the work, so there is nothing to interrupt.
        return complete(new i0_2(new CancellationException("Future was cancelled")));
    }

    @Override
    public boolean isCancelled() {
        return y instanceof i0_2 && ((i0_2) y).a instanceof CancellationException;
    }

    @Override
    public boolean isDone() {
        return y != null;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (y == null) {
            wait();
        }
        return value();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (y == null) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return value();
    }

    @SuppressWarnings("unchecked")
    private V value() throws ExecutionException {
        if (y instanceof i0_2) {
            Throwable failure = ((i0_2) y).a;
            if (failure instanceof CancellationException) {
                throw (CancellationException) failure;
            }
            throw new ExecutionException(failure);
        }
        return y == NULL ? null : (V) y;
    }
}
