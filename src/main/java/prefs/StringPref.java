package prefs;

import analytics.PersistedState;

/** A string kept under one key of the persisted state's preferences; null means none stored. */
public final class StringPref {
    private final PersistedState state;
    private final String key;

    public StringPref(PersistedState state, String key) {
        this.state = state;
        this.key = key;
    }

    public String read() {
        return state.preferences().getString(key, null);
    }

    /** Stores the value; null removes it. */
    public void write(String value) {
        state.preferences().edit().putString(key, value).apply();
    }
}
