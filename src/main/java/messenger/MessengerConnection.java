package messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import app.dispatch.TaskRunnable;
import failures.RequestFailure;
import helpers.LinkedHandle;

import java.util.ArrayDeque;

/**
 * One binding to the services app's messenger. Requests wait in {@link #queue} until the binding is
 * up, then in {@link #pending} (by request id) until answered, timed out or failed.
 */
public final class MessengerConnection implements ServiceConnection {
    static final String SERVICES_PACKAGE = "com.google.android.gms";
    static final String ACTION = "com.google.android.c2dm.intent.REGISTER";

    public final messaging.MessengerConnection owner;
    /** The services app's messenger, once bound. */
    public LinkedHandle messenger;
    /** 0 idle, 1 binding, 2 bound, 3 closed (a closed connection takes no more requests). */
    public int state;
    public final SparseArray<PendingRequest> pending = new SparseArray<>();
    final ArrayDeque<PendingRequest> queue = new ArrayDeque<>();
    /** Where the services app sends its answers; the answer's arg1 is the request id. */
    final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));

    public MessengerConnection(messaging.MessengerConnection owner) {
        this.owner = owner;
    }

    /** Queues a request, binding first if idle. False when the connection is closed. */
    public synchronized boolean enqueue(PendingRequest request) {
        if (state == 3) {
            return false;
        }
        queue.add(request);
        if (state == 0) {
            state = 1;
            Intent intent = new Intent(ACTION).setPackage(SERVICES_PACKAGE);
            if (!owner.context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                fail(0, "Unable to bind to service");
            }
        } else if (state == 2) {
            owner.executor.execute(new ConnectionTask(this, 0));
        }
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.executor.execute(new TaskRunnable(binder, 12, this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fail(2, "Service disconnected");
    }

    /** Closes the connection: every waiting request fails with the message. */
    public synchronized void fail(int code, String message) {
        Log.d("MessengerIpcClient", "Disconnected (" + code + "): " + message);
        if (state == 3) {
            return;
        }
        if (state != 0) {
            owner.context.unbindService(this);
        }
        state = 3;
        RequestFailure failure = new RequestFailure(message, null);
        for (PendingRequest request : queue) {
            request.fail(failure);
        }
        queue.clear();
        for (int i = 0; i < pending.size(); i++) {
            pending.valueAt(i).fail(failure);
        }
        pending.clear();
    }

    /** Unbinds once no request is queued or waiting for its answer. */
    public synchronized void unbindIfIdle() {
        if (state == 2 && queue.isEmpty() && pending.size() == 0) {
            state = 3;
            owner.context.unbindService(this);
        }
    }

    private boolean onReply(Message answer) {
        PendingRequest request;
        synchronized (this) {
            request = pending.get(answer.arg1);
            if (request == null) {
                Log.w("MessengerIpcClient", "Received response for unknown request: " + answer.arg1);
                return true;
            }
            pending.remove(answer.arg1);
            unbindIfIdle();
        }
        request.complete(answer.getData());
        return true;
    }
}
