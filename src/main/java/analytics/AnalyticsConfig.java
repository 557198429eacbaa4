package analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import base.RuntimeComponent;

/** The client's settings: feature flags and the app's manifest meta-data. */
public final class AnalyticsConfig extends RuntimeComponent {
    public static final long VERSION = 119002L;
    /** Manifest switch for measurement; unset means enabled. */
    public static final String COLLECTION_ENABLED = "google_analytics_collection_enabled";
    public static final String DEFERRED_COLLECTION = "google_analytics_deferred_collection";

    /** The app's manifest meta-data (empty when it has none). */
    public final Bundle metaData;
    /** The package set for fast debug event logging (a system property), or null. */
    public final String debugApp;

    public AnalyticsConfig(AnalyticsRuntime runtime) {
        super(runtime);
        Context context = runtime.context;
        Bundle data = null;
        try {
            data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Not possible for the app's own package.
        }
        metaData = data == null ? new Bundle() : data;
        debugApp = systemProperty("debug.firebase.analytics.app");
    }

    /** A boolean manifest entry named like the flag overrides it. */
    public boolean flagEnabled(String appId, FeatureFlag flag) {
        Boolean manifest = manifestFlag(flag.name);
        return manifest != null ? manifest : (Boolean) flag.get(appId);
    }

    /** A consent default from the manifest, UNINITIALIZED without an entry; DMA entries read alike. */
    public ConsentValue manifestConsent(String key, boolean dma) {
        return ConsentValue.fromBoolean(manifestFlag(key));
    }

    /** A boolean manifest entry, or null when there is none. */
    public Boolean manifestFlag(String key) {
        Object value = metaData.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /** Whether the device runs in a test harness, where the manifest checks are skipped. */
    public boolean isTestEnvironment() {
        return ActivityManager.isRunningInTestHarness();
    }

    public boolean hasDeferredSetting() {
        return metaData.containsKey(DEFERRED_COLLECTION);
    }

    public long version() {
        return VERSION;
    }

    // System properties are read through the platform's hidden accessor.
    private static String systemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null || ((String) value).isEmpty() ? null : (String) value;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
