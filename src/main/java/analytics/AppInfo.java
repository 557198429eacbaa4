package analytics;

/** What the client tells the measurement service about the app. */
public final class AppInfo {
    public final String appId;
    public final String packageName;
    /** The serialized DMA consent, or null. */
    public final String dmaConsent;

    public AppInfo(String appId, String packageName, String dmaConsent) {
        this.appId = appId;
        this.packageName = packageName;
        this.dmaConsent = dmaConsent;
    }
}
