package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * The storage consent with the source that set it. A lower source takes precedence; 100 means
 * nothing stored. It is stored as one letter per type (see ConsentValue).
 */
public final class ConsentState {
    /** Source of a state that nobody stored. */
    public static final int NONE = 100;
    private static final ConsentType[] STORED = {ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};

    public final EnumMap<ConsentType, ConsentValue> values;
    public final int source;

    /** A state that sets no value. */
    public ConsentState(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public ConsentState(Map<ConsentType, ConsentValue> values, int source) {
        this.values = new EnumMap<>(ConsentType.class);
        this.values.putAll(values);
        this.source = source;
    }

    /** Whether consent from the proposed source may replace consent from the stored one. */
    public static boolean hasPrecedence(int proposedSource, int storedSource) {
        return proposedSource <= storedSource;
    }

    /** The storage consent in a bundle ("granted" / "denied" under each type's key). */
    public static ConsentState fromBundle(int source, Bundle bundle) {
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
        for (ConsentType type : STORED) {
            map.put(type, ConsentValue.fromString(bundle.getString(type.key)));
        }
        return new ConsentState(map, source);
    }

    /** Reads a state written by serialize(); null gives an empty state. */
    public static ConsentState parse(String serialized, int source) {
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
        for (int i = 0; serialized != null && i < serialized.length() && i < STORED.length; i++) {
            map.put(STORED[i], ConsentValue.fromCode(serialized.charAt(i)));
        }
        return new ConsentState(map, source);
    }

    public String serialize() {
        StringBuilder text = new StringBuilder();
        for (ConsentType type : STORED) {
            text.append(value(type).code);
        }
        return text.toString();
    }

    /** Anything but an explicit denial counts as granted. */
    public boolean isGranted(ConsentType type) {
        return value(type) != ConsentValue.DENIED;
    }

    private ConsentValue value(ConsentType type) {
        ConsentValue value = values.get(type);
        return value == null ? ConsentValue.UNINITIALIZED : value;
    }

    @Override
    public String toString() {
        return serialize() + "@" + source;
    }
}
