package analytics;

import android.text.TextUtils;

import base.RuntimeComponent;

/** Who the app is to measurement: its package and app ids, and the id the app set for its user. */
public final class AppIdentity extends RuntimeComponent {
    private final String appIdHint;
    /** Version of the module that started the client (0 without start parameters). */
    public final long moduleVersion;
    private String packageName;
    private String googleAppId;
    private String admobAppId;
    /** The id the app gave its user, or null. */
    public String externalId;

    /** The hint is the GMP app id the caller knows, or null to read it from the manifest. */
    public AppIdentity(AnalyticsRuntime runtime, String appIdHint, long moduleVersion) {
        super(runtime);
        this.appIdHint = appIdHint;
        this.moduleVersion = moduleVersion;
    }

    public void setUpComponent() {
        packageName = runtime.context.getPackageName();
        googleAppId = TextUtils.isEmpty(appIdHint) ? runtime.config.metaData.getString("google_app_id") : appIdHint;
        admobAppId = runtime.config.metaData.getString("admob_app_id");
    }

    public String packageName() {
        return packageName;
    }

    public String googleAppId() {
        return googleAppId;
    }

    public String admobAppId() {
        return admobAppId;
    }

    /**
     * A new user: the app instance id is dropped, stored, cached and at the measurement service
     * (ServiceCall kind 2), so a new one is fetched.
     */
    public void reset() {
        runtime.persistedState.instanceId.write(null);
        runtime.eventRecorder.instanceIdRef.set(null);
        runtime.bridge().runOnService(new ServiceCall(runtime.bridge(), 2));
        runtime.log.verbose.log("App identity reset");
    }
}
