package messaging;

import java.util.concurrent.Executor;

/** Executors for completion callbacks of messaging tasks. */
public final class MessagingExecutors {

    /** Runs each command at once on the thread that completes the task. */
    public static final Executor DIRECT = Runnable::run;

    private MessagingExecutors() {
    }
}
