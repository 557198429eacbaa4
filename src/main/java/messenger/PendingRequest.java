package messenger;

import android.os.Bundle;

import failures.RequestFailure;
import tasks.PendingTask;

/** A request to the services app and the task that waits for its answer. */
public final class PendingRequest {
    public final int requestId;
    public final int what;
    public final Bundle data;
    public final PendingTask task = new PendingTask();

    public PendingRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    /** The services app answered: the task completes with the answer's data. */
    public void complete(Bundle answer) {
        task.complete(answer);
    }

    public void fail(RequestFailure failure) {
        task.fail(failure);
    }
}
