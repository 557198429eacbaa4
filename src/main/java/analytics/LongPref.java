package analytics;

/** A long kept under one key of the persisted state's preferences; 0 means none stored. */
public final class LongPref {
    private final PersistedState state;
    private final String key;

    public LongPref(PersistedState state, String key) {
        this.state = state;
        this.key = key;
    }

    public long read() {
        return state.preferences().getLong(key, 0L);
    }

    public void write(long value) {
        state.preferences().edit().putLong(key, value).apply();
    }
}
