package analytics;

/** A user property that the client asks the engine to keep for an app. */
public final class ConditionalProperty {
    public final String appId;
    public final UserProperty property;

    public ConditionalProperty(String appId, UserProperty property) {
        this.appId = appId;
        this.property = property;
    }
}
