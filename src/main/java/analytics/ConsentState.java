package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The storage consent with the source that set it. A lower source takes precedence; 100 means
 * nothing stored. Stored as one letter per type (ad storage, analytics storage).
 */
public final class ConsentState {
    public static final int NONE = 100;
    private static final ConsentType[] STORED = {ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};

    public final EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
    public final int source;

    /** A state that sets no value. */
    public ConsentState(int source) {
        this.source = source;
    }

    public ConsentState(Map<ConsentType, ConsentValue> values, int source) {
        this.values.putAll(values);
        this.source = source;
    }

    public static boolean hasPrecedence(int proposedSource, int storedSource) {
        return proposedSource <= storedSource;
    }

    /** The storage consent in a bundle ("granted" / "denied" under "ad_storage", "analytics_storage"). */
    public static ConsentState fromBundle(int source, Bundle bundle) {
        ConsentState state = new ConsentState(source);
        for (ConsentType type : STORED) {
            state.values.put(type, ConsentValue.fromString(bundle.getString(type.name().toLowerCase(Locale.ROOT))));
        }
        return state;
    }

    /** Reads serialize()'s form; null gives an empty state. */
    public static ConsentState parse(String serialized, int source) {
        ConsentState state = new ConsentState(source);
        for (int i = 0; serialized != null && i < serialized.length(); i++) {
            state.values.put(STORED[i], ConsentValue.fromCode(serialized.charAt(i)));
        }
        return state;
    }

    public String serialize() {
        return "" + value(STORED[0]).code + value(STORED[1]).code;
    }

    /** Anything but an explicit denial counts as granted. */
    public boolean isGranted(ConsentType type) {
        return value(type) != ConsentValue.DENIED;
    }

    private ConsentValue value(ConsentType type) {
        return values.getOrDefault(type, ConsentValue.UNINITIALIZED);
    }

    @Override
    public String toString() {
        return serialize() + "@" + source;
    }
}
