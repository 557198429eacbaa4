package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.dispatch.ServiceTask;
import base.RuntimeComponent;

/**
 * The client's link to the measurement service, bound in the app's own process. Calls made while
 * no service is bound wait in a queue and run, in order, once it connects. All of it runs on the
 * runtime's worker thread.
 */
public final class ServiceBridge extends RuntimeComponent {
    /** The measurement service component that the app declares. */
    public static final String SERVICE_CLASS = "com.google.android.gms.measurement.AppMeasurementService";
    /** The services app, whose version decides which calls its measurement code takes. */
    public static final String SERVICES_PACKAGE = "com.google.android.gms";
    static final long APP_UPDATE_VERSION = 200000000L;
    static final long DMA_UPDATE_VERSION = 240000000L;
    /** An unused connection is dropped after this long. */
    static final long IDLE_MILLIS = 60000L;

    public MeasurementService service;
    private ServiceConnectionHandler connection;
    private final List<Runnable> pending = new ArrayList<>();
    private final Handler worker;
    private final Runnable idleTimeout = () -> {
        runtime.log.verbose.log("Inactivity, disconnecting from the service");
        disconnect();
    };

    public ServiceBridge(AnalyticsRuntime runtime) {
        super(runtime);
        worker = new Handler(runtime.scheduler.looper);
    }

    /** The bridge has no set-up step of its own: it is set up when registered. */
    @Override
    public void registerComponent() {
        super.registerComponent();
        initialize();
    }

    /** Runs the call now if the service is bound, else queues it and binds the service. */
    public void runOnService(Runnable call) {
        checkOnWorker();
        if (service != null) {
            call.run();
            return;
        }
        pending.add(call);
        reconnect();
    }

    /** Binds the service unless a binding is already made or under way. */
    public void reconnect() {
        checkOnWorker();
        if (connection != null) {
            return;
        }
        Context context = runtime.context;
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE_CLASS));
        connection = new ServiceConnectionHandler(this);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            runtime.log.error.log("Unable to bind to the measurement service");
        }
    }

    /** Unbinds the service; queued calls stay for the next connection. */
    public void disconnect() {
        checkOnWorker();
        worker.removeCallbacks(idleTimeout);
        if (connection != null) {
            runtime.context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    /** Restarts the idle timer after a call reached the service. */
    public void markServiceUsed() {
        worker.removeCallbacks(idleTimeout);
        worker.postDelayed(idleTimeout, IDLE_MILLIS);
    }

    /** The connection's binder arrived (on the worker): keep it and run the queued calls. */
    void onConnected(ServiceConnectionHandler handler, IBinder binder) {
        checkOnWorker();
        // A late callback of a connection that was unbound meanwhile is ignored.
        if (handler != connection) {
            return;
        }
        service = (MeasurementService) binder;
        if (service == null) {
            // Nothing to talk to: drop the binding so that the next call binds again.
            runtime.log.error.log("Service connected with null binder");
            disconnect();
            return;
        }
        runtime.log.verbose.log("Connected to service");
        markServiceUsed();
        List<Runnable> calls = new ArrayList<>(pending);
        pending.clear();
        for (Runnable call : calls) {
            call.run();
        }
    }

    /**
     * The service went away. The binding stays, so the system connects it again when the service
     * is back; calls made meanwhile wait for that.
     */
    public static void handleDisconnect(ServiceBridge bridge, ComponentName name) {
        bridge.checkOnWorker();
        bridge.service = null;
        bridge.runtime.log.verbose.logValue(name, "Disconnected from device MeasurementService");
    }

    /**
     * What the service is told about the app: its GMP app id, else its AdMob app id; withoutConsent
     * leaves the DMA consent out.
     */
    public AppInfo buildAppRecord(boolean withoutConsent) {
        String appId = runtime.identity().googleAppId();
        return new AppInfo(TextUtils.isEmpty(appId) ? runtime.identity().admobAppId() : appId,
                runtime.context.getPackageName(), withoutConsent
                ? null : runtime.persistedState.preferences().getString("dma_consent_settings", null));
    }

    /** Asks the service for the app instance id; ServiceTask kind 17 stores it and wakes the waiter. */
    public void fetchInstanceId(AtomicReference<String> result) {
        checkOnWorker();
        runOnService(new ServiceTask(result, buildAppRecord(true), this, 17, 0));
    }

    /** Sends the stored consent while it has not reached the service (ServiceCall kind 1). */
    public void sendConsent(boolean consentPending) {
        checkOnWorker();
        if (consentPending) {
            runOnService(new ServiceCall(this, 1));
        }
    }

    /** Whether the service takes a consent update on its own (ServiceCall kind 1). */
    public boolean supportsDmaUpdate() {
        return servicesVersion() >= DMA_UPDATE_VERSION;
    }

    /** Whether the service takes a whole app record (AppServiceCall kind 4). */
    public boolean canSendUpdates() {
        return servicesVersion() >= APP_UPDATE_VERSION;
    }

    private long servicesVersion() {
        try {
            return runtime.context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
