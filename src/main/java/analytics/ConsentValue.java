package analytics;

/** One consent setting; UNINITIALIZED means nobody set it. Stored as one letter. */
public enum ConsentValue {
    UNINITIALIZED('-'),
    GRANTED('1'),
    DENIED('0');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }

    /** "granted" or "denied", as apps pass consent in a bundle; anything else is unset. */
    public static ConsentValue fromString(String value) {
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }

    public static ConsentValue fromBoolean(Boolean value) {
        return value == null ? UNINITIALIZED : value ? GRANTED : DENIED;
    }

    public static ConsentValue fromCode(char code) {
        return code == '1' ? GRANTED : code == '0' ? DENIED : UNINITIALIZED;
    }

    public Boolean toBoolean() {
        return this == UNINITIALIZED ? null : this == GRANTED;
    }
}
