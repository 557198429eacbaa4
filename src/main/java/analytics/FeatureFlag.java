package analytics;

/**
 * A named setting of the measurement code with its default value. The app may override a boolean
 * flag with manifest meta-data of the same name (see AnalyticsConfig.flagEnabled).
 */
public final class FeatureFlag {
    public final String name;
    private final Object defaultValue;

    public FeatureFlag(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The flag's value for the app; every app has the default. */
    public Object get(String appId) {
        return defaultValue;
    }
}
