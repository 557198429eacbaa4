package messenger;

import android.os.Message;
import android.os.RemoteException;

import app.dispatch.TaskRunnable;

import java.util.concurrent.TimeUnit;

/** Work on a connection, run on its owner's executor. */
public final class ConnectionTask implements Runnable {
    /** How long a sent request may wait for its answer. */
    static final long TIMEOUT_SECONDS = 30;

    private final MessengerConnection connection;
    // Which work to do: 0 sends the queued requests (the only kind the code uses).
    private final int kind;

    public ConnectionTask(MessengerConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                sendQueued();
                return;
            default:
                throw new IllegalStateException("Unknown kind: " + kind);
        }
    }

    /** Moves each queued request to pending, starts its time-out and sends it to the services app. */
    private void sendQueued() {
        while (true) {
            PendingRequest request;
            synchronized (connection) {
                if (connection.state != 2) {
                    return;
                }
                request = connection.queue.poll();
                if (request == null) {
                    return;
                }
                connection.pending.put(request.requestId, request);
                connection.owner.executor.schedule(
                        new TaskRunnable(request, 13, connection), TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
            Message message = Message.obtain(null, request.what, request.requestId, 0);
            message.setData(request.data);
            message.replyTo = connection.replyTo;
            try {
                connection.messenger.send(message);
            } catch (RemoteException e) {
                connection.fail(2, e.getMessage());
            }
        }
    }
}
