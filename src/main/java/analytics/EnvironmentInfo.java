package analytics;

import android.os.Build;

import base.RuntimeComponent;

/** The device the client runs on, read when registered. */
public final class EnvironmentInfo extends RuntimeComponent {
    public String osVersion;
    public String deviceModel;

    public EnvironmentInfo(AnalyticsRuntime runtime) {
        super(runtime);
    }

    /** Registers with the runtime and reads the device at once. */
    public void register() {
        registerComponent();
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        initialize();
    }
}
