package analytics;

import android.content.Context;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicInteger;

import base.RuntimeComponent;
import wrappers.AppWrapper;

/**
 * The measurement client of one app: its components, created here; TaskRunnable kind 20 starts it
 * on its worker thread.
 */
public final class AnalyticsRuntime implements RuntimeHost {
    public final Context context;
    public final String presetAppId;
    /** The wall clock; times are read with System.currentTimeMillis(), as the dispatchers do. */
    public final Clock clock = Clock.systemUTC();
    public final long startTime;
    public int expectedComponents;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public boolean started;
    public final AnalyticsConfig config;
    public final AnalyticsLog log;
    public final WorkerScheduler scheduler;
    public final AnalyticsUtils utils;
    public final PersistedState persistedState;
    public final EventRecorder eventRecorder;
    public final SessionController sessionController;
    // Created by start-up.
    public EnvironmentInfo environmentInfo;
    public AppIdentity appIdentity;
    public LocalStore localStore;
    public ServiceBridge serviceBridge;
    public TriggerSource triggerSource;

    public AnalyticsRuntime(Context context, String presetAppId) {
        this.context = context;
        this.presetAppId = presetAppId;
        startTime = System.currentTimeMillis();
        config = new AnalyticsConfig(this);
        log = new AnalyticsLog(this);
        scheduler = new WorkerScheduler(this);
        utils = new AnalyticsUtils(this);
        persistedState = new PersistedState(this);
        eventRecorder = new EventRecorder(this);
        sessionController = new SessionController(this);
        for (RuntimeComponent ready : new RuntimeComponent[] {config, log, scheduler, eventRecorder, sessionController}) {
            ready.registerComponent();
            ready.initialize();
        }
        // Set up by start-up.
        utils.registerComponent();
        persistedState.registerComponent();
    }

    public AppIdentity identity() {
        return appIdentity;
    }

    public ServiceBridge bridge() {
        return serviceBridge;
    }

    public LocalStore dataStore() {
        return localStore;
    }

    /**
     * Whether the app can upload: it holds the network permissions and, unless it is an instant
     * app or runs in a test harness, declares the measurement receiver and service enabled.
     */
    public boolean canUpload() {
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (AppWrapper.forContext(context).isInstant() || config.isTestEnvironment()
                || AnalyticsUtils.isReceiverEnabled(context) && AnalyticsUtils.isServiceEnabled(context));
    }

    /** Measurement enabled: the stored setting, else the manifest's, else true. */
    public boolean isEnabled() {
        if (persistedState.sharedPrefs != null && persistedState.sharedPrefs.contains("measurement_enabled")) {
            return persistedState.sharedPrefs.getBoolean("measurement_enabled", true);
        }
        Boolean manifest = config.manifestFlag(AnalyticsConfig.COLLECTION_ENABLED);
        return manifest == null || manifest;
    }

    @Override
    public Context context() {
        return context;
    }

    @Override
    public WorkerScheduler scheduler() {
        return scheduler;
    }

    // The guards: each throws unless the component exists and is set up.
    public static void requireInitialized(RuntimeComponent component) {
        requireCreated(component);
    }

    public static void requirePresent(RuntimeComponent component) {
        requireCreated(component);
    }

    public static void requireActive(RuntimeComponent component) {
        requireCreated(component);
    }

    public static void requireCreated(RuntimeComponent component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }
}
