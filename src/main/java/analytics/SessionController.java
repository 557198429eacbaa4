package analytics;

import base.RuntimeComponent;

/** The user's session: it lasts while there is activity (see PersistedState.SESSION_TIMEOUT). */
public final class SessionController extends RuntimeComponent {
    public final Timer timer = new Timer();

    public SessionController(AnalyticsRuntime runtime) {
        super(runtime);
    }

    /** Measures the time since the last activity. */
    public final class Timer {
        /** Activity now: a new session (id = start time in seconds) begins if the last one expired. */
        public void restart() {
            PersistedState state = runtime.persistedState;
            long now = System.currentTimeMillis();
            if (state.isSessionExpired(now)) {
                state.sessionIdPref.write(now / 1000L);
                runtime.log.verbose.logValue(now / 1000L, "New session started, id");
            }
            state.sessionActivity.write(now);
        }
    }
}
