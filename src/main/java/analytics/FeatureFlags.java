package analytics;

/** The flags that the measurement code reads. */
public final class FeatureFlags {
    /** Client uploads of sGTM batches report their result back to the queue. */
    public static final FeatureFlag SGTM_UPLOAD = new FeatureFlag("sgtm_upload", true);
    /** Skips the check for an event-editing config before an engine is looked up. */
    public static final FeatureFlag EES_CHECK_DISABLED = new FeatureFlag("ees_check_disabled", false);
    /** Upload batches may be announced by the services app. */
    public static final FeatureFlag BATCH_TRIGGERS = new FeatureFlag("batch_triggers", true);
    /** Trigger URIs are fetched after boot. */
    public static final FeatureFlag TRIGGER_FETCH = new FeatureFlag("trigger_fetch", true);
    /** Only the GMP app id identifies the app; the AdMob id is ignored. */
    public static final FeatureFlag GMP_ID_ONLY = new FeatureFlag("gmp_id_only", false);
    /** Delay before announced batches are fetched, in milliseconds. */
    public static final FeatureFlag BATCH_DELAY = new FeatureFlag("batch_delay", 5000L);
    /** Time after boot before trigger URIs are fetched, in seconds. */
    public static final FeatureFlag BOOT_FETCH_DELAY = new FeatureFlag("boot_fetch_delay", 60);

    private FeatureFlags() {
    }
}
