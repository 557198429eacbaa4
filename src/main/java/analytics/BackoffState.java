package analytics;

/** How long an sGTM server that failed an upload is left alone: doubles with each failure. */
public final class BackoffState {
    static final long BASE_DELAY_MS = 60_000L;
    static final long MAX_DELAY_MS = 24 * 60 * 60_000L;

    public int attempts = 1;
    public long nextRetryAt;

    // The engine keeps one state per destination in its backoffByDestination map.
    public BackoffState(AnalyticsEngine engine) {
        nextRetryAt = computeNextRetry();
    }

    /** Now plus the base delay doubled for each attempt after the first, capped at a day. */
    public long computeNextRetry() {
        long delay = Math.min(BASE_DELAY_MS << Math.min(attempts - 1, 20), MAX_DELAY_MS);
        return System.currentTimeMillis() + delay;
    }
}
