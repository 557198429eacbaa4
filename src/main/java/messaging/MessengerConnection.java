package messaging;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import messenger.PendingRequest;
import tasks.PendingTask;

/**
 * Client for requests to the services app over its messenger. One per app: requests share one
 * connection while it lasts; a closed connection is replaced on the next send.
 */
public final class MessengerConnection {
    private static MessengerConnection instance;

    public final Context context;
    /** Where the connection's work runs: set-up after binding, sending, time-outs. */
    public final ScheduledExecutorService executor;
    messenger.MessengerConnection connection;
    private int nextRequestId;

    private MessengerConnection(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadScheduledExecutor(command -> {
            Thread thread = new Thread(command, "MessengerIpcClient");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The client of the app that the context belongs to. */
    public static synchronized MessengerConnection getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new MessengerConnection(app);
        }
        return instance;
    }

    /** Sends {@code data} as message {@code what}; the task completes with the answer's data. */
    public synchronized PendingTask send(int what, Bundle data) {
        PendingRequest request = new PendingRequest(nextRequestId++, what, data);
        if (connection == null || !connection.enqueue(request)) {
            connection = new messenger.MessengerConnection(this);
            connection.enqueue(request);
        }
        return request.task;
    }
}
