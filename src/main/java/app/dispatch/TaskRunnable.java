/*
 * Runs one of many unrelated jobs, chosen by the integer kind, on whatever thread this runnable is
 * posted to. Each job either updates an overflow popup, delivers a background load result, times
 * out a billing request, handles a messenger IPC connection, continues a Play services connection
 * or sign-in, or runs an analytics task: start-up, consent, sessions, triggers or service calls.
 * Both constructors only store target, kind and payload. run() then switches on kind and casts
 * target and payload to the types that case expects. The overflow, loader and service-connection
 * jobs live in private helpers. toString() differs from Object's only for kind 17.
 */
package app.dispatch;

import accounts.AccessorProxy;
import accounts.AccessorStub;
import accounts.AccountAccessor;
import accounts.AccountResolution;
import accounts.ErrorStrings;
import analytics.AnalyticsConfig;
import analytics.AnalyticsEngine;
import analytics.AnalyticsLog;
import analytics.AnalyticsRuntime;
import analytics.AnalyticsUtils;
import analytics.AppIdentity;
import analytics.AppInfo;
import analytics.AppServiceCall;
import analytics.ConditionalProperty;
import analytics.ConsentState;
import analytics.ConsentType;
import analytics.ConsentValue;
import analytics.DelayedTask;
import analytics.DmaConsent;
import analytics.EngineBinder;
import analytics.EnvironmentInfo;
import analytics.EventInterceptor;
import analytics.EventRecorder;
import analytics.FeatureFlag;
import analytics.FeatureFlags;
import analytics.InitParams;
import analytics.LocalStore;
import analytics.LogChannel;
import analytics.LongPref;
import analytics.MeasurementService;
import analytics.PersistedState;
import analytics.RecorderTask;
import analytics.RuntimeHost;
import analytics.ScreenInfo;
import analytics.ServiceBridge;
import analytics.ServiceCall;
import analytics.ServiceConnectionHandler;
import analytics.SessionController;
import analytics.TriggerSource;
import analytics.TriggerState;
import analytics.TriggerUri;
import analytics.ValueMarker;
import analytics.WorkerScheduler;
import api.ClientConnector;
import api.FailedAttempt;
import api.HostFragment;
import api.ManagedClient;
import api.PackageReceiver;
import api.ResolutionHelper;
import api.SignInHandler;
import base.RuntimeComponent;
import billing.BillingCore;
import billing.BillingEventLogger;
import billing.BillingOutcome;
import billing.BillingResults;
import callbacks.AppEventReceiver;
import callbacks.OverrideCallback;
import clients.RemoteClient;
import compat.ReceiverCompat;
import connection.AvailabilityChecker;
import connection.ConnectionStatus;
import connection.UpdateChecker;
import failures.RequestFailure;
import helpers.LinkedHandle;
import listeners.ModeListener;
import loader.BackgroundLoader;
import loader.LoadCompleteListener;
import loader.LoadTask;
import menu.MenuModel;
import messenger.ConnectionTask;
import messenger.MessengerConnection;
import messenger.PendingRequest;
import observers.LoaderLiveData;
import prefs.StringPref;
import receivers.ReceiverRegistrar;
import responses.SignInReply;
import signin.ClientBuilder;
import wrappers.AppWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.internal.measurement.Z1_2;
import com.google.android.gms.internal.measurement.h2_2;
import com.google.android.gms.internal.measurement.r4;
import com.google.android.gms.internal.play_billing.J1_2;
import com.google.android.gms.internal.play_billing.O0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Shared runnable whose work is selected by {@code kind}; {@code target} and
 * {@code payload} carry the objects each kind operates on.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch of run(): values 0 through 28 have their own cases, and any other value
     * falls to the default service-disconnect handling.
     */
    public final int kind;
    /**
     * The object the chosen job acts on or reports to, such as a controller, listener, callback or
     * component. Its runtime type must match the cast in the case for kind.
     */
    public final Object target;
    /**
     * The second operand of the job, such as a result value, future, status, connection or owning
     * component. In several billing cases it is the owning core, while target is the listener to
     * complete.
     */
    public final Object payload;

    /**
     * Arguments are in target, kind, payload order. The other constructor takes payload, target,
     * kind, so callers must follow the order of the constructor they use.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Runs for kind 0. It notifies the menu's mode listener, then, if the menu view is attached to
     * a window, records the popup from payload as the controller's overflow popup. A hidden popup
     * is shown first if it has an anchor. The pending-open marker is cleared on every path, so a
     * detached view just drops the request.
     */
    private void attachPendingState() {
        OverflowMenuController controller = (OverflowMenuController) target;
        MenuModel menu = controller.menu;
        if (menu != null) {
            ModeListener modeListener = menu.modeListener;
            if (modeListener != null) {
                modeListener.onModeChanged();
            }
        }
        View view = controller.menuView;
        // A null window token means the view is not attached to a window, so the popup is left
        // alone; pendingOpen is still cleared below.
        if (view != null && view.getWindowToken() != null) {
            AnchoredPopup popup = (AnchoredPopup) payload;
            if (popup.isShowing()) {
                controller.overflowPopup = popup;
            } else if (popup.anchor != null) {
                // Shown at zero offsets before it is recorded, so overflowPopup ends up holding a
                // popup that was already showing or has just been shown.
                popup.show(0, 0, false, false);
                controller.overflowPopup = popup;
            }
        }
        // Marks the deferred open as handled, whatever the branches above did with the popup.
        controller.pendingOpen = null;
    }

    /**
     * Runs for kind 1 when a LoadTask finishes. A cancelled task only releases the loader's
     * cancelling slot and lets pending work start. A live task that is still the loader's current
     * task publishes its result to the listener, unless the loader is abandoned. Any other task is
     * ignored apart from the status update at the end.
     */
    private void deliverLiveValue() {
        LoadTask task = (LoadTask) target;
        Object result = payload;
        // A cancelled task's result is discarded; only the bookkeeping that lets queued work run
        // is done.
        if (task.cancelled.get()) {
            BackgroundLoader loader = task.loader;
            // Only the task recorded as cancelling may clear the slot, so a late callback from an
            // older task does not restart pending work a second time.
            if (loader.cancellingTask == task) {
                SystemClock.uptimeMillis();
                loader.cancellingTask = null;
                loader.executePendingTask();
            }
        } else {
            BackgroundLoader loader = task.loader;
            // The result counts only while this task is still the loader's current one; once
            // another task replaces it, this result is stale and is dropped.
            if (loader.currentTask == task) {
                // An abandoned loader publishes nothing and leaves currentTask as it is.
                if (!loader.abandoned) {
                    SystemClock.uptimeMillis();
                    // Cleared before delivery, so the loader no longer treats this task as running
                    // when the listener receives the value.
                    loader.currentTask = null;
                    LoadCompleteListener listener = loader.listener;
                    if (listener != null) {
                        LoaderLiveData liveData = (LoaderLiveData) listener;
                        // LiveData.setValue may only be called on the main thread, so from any
                        // other looper the value is posted and arrives on the main thread later.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            liveData.setValue(result);
                        } else {
                            liveData.postValue(result);
                        }
                    }
                }
            } else if (loader.cancellingTask == task) {
                SystemClock.uptimeMillis();
                loader.cancellingTask = null;
                loader.executePendingTask();
            }
        }
        // Set on every path, after the result has been delivered or dropped.
        task.status = 3;
    }

    /**
     * Runs for kind 12 with the binder from a service connection. Under the connection's lock it
     * wraps the binder as the messenger, sets state 2 and queues a follow-up ConnectionTask. A
     * null binder, or a RemoteException while wrapping, instead fails the connection with reason
     * 0.
     */
    private final void onServiceConnected() {
        MessengerConnection connection = (MessengerConnection) payload;
        IBinder binder = (IBinder) target;
        // Locks the same connection object as the request timeout in kind 13, so state, messenger
        // and the pending requests change under one monitor.
        synchronized (connection) {
            if (binder != null) {
                try {
                    // This constructor can throw RemoteException; the connection is then failed
                    // and never reaches state 2.
                    connection.messenger = new LinkedHandle(binder);
                } catch (RemoteException e) {
                    connection.fail(0, e.getMessage());
                    return;
                }
                connection.state = 2;
                ((ScheduledExecutorService) connection.owner.executor).execute(new ConnectionTask(connection, 0));
                return;
            }
            // A null binder goes through the same failure path as a wrapping error, with a fixed
            // message.
            connection.fail(0, "Null service connection");
        }
    }

    /**
     * Dispatches on kind. Each case casts target and payload to the types it expects and returns
     * when done, so a TaskRunnable built with the wrong objects for its kind throws
     * ClassCastException when it runs.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                attachPendingState();
                return;
            case 1:
                deliverLiveValue();
                return;
            // Kinds 2, 5, 6, 9 and 10 share one shape: log the timeout outcome with code 24 and a
            // per-request number, then complete the listener with that timeout so its caller is
            // not left waiting. Here the number is 9 and the listener's h method also receives a
            // fixed second argument.
            case 2: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                // getClass() is called only for its effect: a null core throws
                // NullPointerException here, before anything is logged.
                core.getClass();
                BillingOutcome timeout = BillingResults.timeout;
                core.logFailure(24, 9, timeout);
                listener.h(timeout, com.google.android.gms.internal.play_billing.X_2.C);
                return;
            }
            // Kinds 3, 8 and 11 hand the timeout to the core, each through a different failure
            // method, passing the timeout outcome, code 24 and null.
            case 3: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                core.getClass();
                core.failRequest(listener, BillingResults.timeout, 24, null);
                return;
            }
            // Watchdog for a slow billing task. If the future is still neither done nor cancelled,
            // it is cancelled with interruption, a warning is logged and the fallback runnable in
            // target runs. A future that has already finished or been cancelled makes this case do
            // nothing.
            case 4: {
                Future future = (Future) payload;
                if (!future.isDone() && !future.isCancelled()) {
                    Runnable runnable = (Runnable) target;
                    // Passing true lets cancellation interrupt the thread running the task, so
                    // blocking work can stop early.
                    future.cancel(true);
                    com.google.android.gms.internal.play_billing.s0_2.g("BillingClient",
                            "Async task is taking too long, cancel it!");
                    // The fallback is optional; a null target only skips it.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                return;
            }
            // Same timeout shape as kind 2, logged with number 11; the listener's g method
            // receives the timeout and null.
            case 5: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                core.getClass();
                BillingOutcome timeout = BillingResults.timeout;
                core.logFailure(24, 11, timeout);
                listener.g(timeout, null);
                return;
            }
            // Logged with number 7. This listener type is completed with the timeout and an empty
            // list instead of null, so the receiver always gets a list it can read.
            case 6: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.a listener = (io.flutter.plugins.inapppurchase.a) target;
                core.getClass();
                BillingOutcome timeout = BillingResults.timeout;
                core.logFailure(24, 7, timeout);
                listener.a(timeout, new ArrayList<>());
                return;
            }
            // Delivers a purchases-updated outcome with no purchase list to the broadcast
            // manager's listener. With no listener registered, the update is dropped and only a
            // warning is logged.
            case 7: {
                BillingCore core = (BillingCore) payload;
                BillingOutcome outcome = (BillingOutcome) target;
                if (core.broadcastManager.purchasesListener != null) {
                    core.broadcastManager.purchasesListener.onPurchasesUpdated(outcome, null);
                } else {
                    com.google.android.gms.internal.play_billing.s0_2.g("BillingClient",
                            "No valid listener is set in BroadcastManager");
                }
                return;
            }
            // Same pattern as kind 3, through failPendingRequest.
            case 8: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                core.getClass();
                core.failPendingRequest(listener, BillingResults.timeout, 24, null);
                return;
            }
            // Timeout logged with number 3; the listener's one-argument a method receives only the
            // outcome.
            case 9: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                core.getClass();
                BillingOutcome timeout = BillingResults.timeout;
                core.logFailure(24, 3, timeout);
                listener.a(timeout);
                return;
            }
            // Timeout logged with number 13, then passed with null to the listener's e method.
            case 10: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                core.getClass();
                BillingOutcome timeout = BillingResults.timeout;
                core.logFailure(24, 13, timeout);
                listener.e(timeout, null);
                return;
            }
            // Same pattern as kind 3, through failQueuedRequest.
            case 11: {
                BillingCore core = (BillingCore) payload;
                io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) target;
                core.getClass();
                core.failQueuedRequest(listener, BillingResults.timeout, 24, null);
                return;
            }
            case 12:
                onServiceConnected();
                return;
            // Times out a messenger request. Target supplies only the request id, and the request
            // is looked up again under the connection lock. If it was already answered or removed,
            // nothing happens. Otherwise it is removed and failed with a timeout, and unbindIfIdle
            // gets the chance to release the connection.
            case 13: {
                MessengerConnection connection = (MessengerConnection) payload;
                int requestId = ((PendingRequest) target).requestId;
                synchronized (connection) {
                    // Looking the id up again, instead of failing the target object directly,
                    // means a timeout that fires after the reply finds nothing and does not fail
                    // the request twice.
                    PendingRequest request = (PendingRequest) connection.pending.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        // Removed before unbindIfIdle runs, so this request no longer counts as
                        // pending when the connection decides whether it is idle.
                        connection.pending.remove(requestId);
                        request.fail(new RequestFailure("Timed out waiting for response", null));
                        connection.unbindIfIdle();
                    }
                }
                return;
            }
            // Handles the result of an availability check for one client. It goes on only while
            // the manager still holds a managed client for this API key. On success the connector
            // is marked ready and the remote service is fetched: with the stored accessor and
            // scopes for a client that needs sign-in, or with no account and default scopes
            // otherwise. A failed status goes to handleFailure.
            case 14: {
                ClientConnector connector = (ClientConnector) target;
                ManagedClient managed = (ManagedClient) connector.manager.clientsByKey.get(connector.apiKey);
                if (managed != null) {
                    ConnectionStatus status = (ConnectionStatus) payload;
                    if (status.isSuccess()) {
                        connector.ready = true;
                        // A client that needs sign-in is fetched here only if kind 15 has already
                        // stored an accessor; otherwise kind 15 fetches it when the accessor
                        // arrives, since ready is now set.
                        if (connector.client.requiresSignIn()) {
                            if (connector.ready) {
                                AccountAccessor accessor = connector.accessor;
                                if (accessor != null) {
                                    connector.client.getRemoteService(accessor, connector.scopes);
                                }
                            }
                        } else {
                            try {
                                RemoteClient client = ((ClientConnector) target).client;
                                client.getRemoteService(null, client.defaultScopes());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                connector.client.disconnect("Failed to get service from broker.");
                                managed.handleFailure(new ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        managed.handleFailure(status, null);
                    }
                }
                return;
            }
            // Handles a sign-in reply. A failure in the reply status, or in the nested
            // account-resolution status, goes to the connector's onFailure. On full success the
            // accessor binder becomes an AccountAccessor and is stored with the handler's scopes,
            // and the remote service is fetched at once if the connector is already ready. The
            // sign-in client is disconnected afterwards in every branch.
            case 15: {
                SignInHandler handler = (SignInHandler) target;
                SignInReply reply = (SignInReply) payload;
                ClientBuilder builder = SignInHandler.clientBuilder;
                ConnectionStatus status = reply.status;
                if (status.isSuccess()) {
                    AccountResolution resolution = reply.resolution;
                    Z1_2.l(resolution);
                    status = resolution.status;
                    if (status.isSuccess()) {
                        ClientConnector connector = handler.connector;
                        IBinder binder = resolution.accessorBinder;
                        AccountAccessor accessor;
                        if (binder == null) {
                            accessor = null;
                        } else {
                            int stubCode = AccessorStub.code;
                            // queryLocalInterface returns the object itself when the binder lives
                            // in this process. Otherwise a proxy is built that sends calls through
                            // the binder under this descriptor and stub code.
                            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            accessor = local instanceof AccountAccessor ? (AccountAccessor) local
                                    : new AccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", stubCode);
                        }
                        connector.getClass();
                        Set scopes;
                        // Both an accessor and scopes are required; if either is missing, the
                        // reply is logged as unexpected and the connector fails with status code
                        // 4.
                        if (accessor != null && (scopes = handler.scopes) != null) {
                            connector.accessor = accessor;
                            connector.scopes = scopes;
                            // If kind 14 has not yet marked the connector ready, the fetch waits
                            // for that path, which then finds the accessor and scopes stored here.
                            if (connector.ready) {
                                connector.client.getRemoteService(accessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess",
                                    new Exception());
                            connector.onFailure(new ConnectionStatus(4));
                        }
                    } else {
                        // A resolution failure after sign-in succeeded is logged as a
                        // should-not-happen case and reported with the resolution's own status.
                        String description = String.valueOf(status);
                        Exception trace = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(description),
                                trace);
                        handler.connector.onFailure(status);
                    }
                } else {
                    handler.connector.onFailure(status);
                }
                // Runs after every outcome, so the sign-in client does not stay connected once its
                // reply has been handled.
                handler.signInClient.disconnect();
                return;
            }
            // Resolves a failed connection attempt, but only while the helper is started;
            // otherwise the attempt is left untouched. A status with a resolution PendingIntent is
            // launched through GoogleApiActivity. Without one, an error dialog is shown if
            // availability can build a resolution intent for the code. Code 18 gets a progress
            // dialog that waits for a package install, and any other code goes to
            // onResolutionFailed.
            case 16:
                if (((ResolutionHelper) target).started) {
                    ConnectionStatus status = ((FailedAttempt) payload).status;
                    // The resolution flow needs both a non-zero error code and a resolution
                    // intent; a code with no intent falls through to the dialog choices.
                    if (status.errorCode != 0 && status.resolution != null) {
                        ResolutionHelper helper = (ResolutionHelper) target;
                        HostFragment fragment = helper.fragment;
                        Activity activity = helper.getActivity();
                        PendingIntent pendingIntent = status.resolution;
                        Z1_2.l(pendingIntent);
                        int clientId = ((FailedAttempt) payload).clientId;
                        Intent intent = new Intent(activity, GoogleApiActivity.class);
                        intent.putExtra("pending_intent", pendingIntent);
                        intent.putExtra("failing_client_id", clientId);
                        intent.putExtra("notify_manager", false);
                        // Request code 1 is the code the fragment's result handling sees when the
                        // resolution activity returns.
                        fragment.startActivityForResult(intent, 1);
                    } else {
                        ResolutionHelper helper = (ResolutionHelper) target;
                        Activity activity = helper.getActivity();
                        int errorCode = status.errorCode;
                        // A non-null resolution intent means the user can act on this error, so
                        // the standard error dialog is shown with the helper as its cancel
                        // listener.
                        if (helper.availability.resolutionIntent(errorCode, activity, null) != null) {
                            ResolutionHelper dialogHelper = (ResolutionHelper) target;
                            Activity dialogActivity = dialogHelper.getActivity();
                            HostFragment fragment = dialogHelper.fragment;
                            int dialogCode = status.errorCode;
                            ResolutionHelper cancelListener = (ResolutionHelper) target;
                            dialogHelper.availability.showErrorDialog(dialogActivity, fragment, dialogCode, cancelListener);
                        } else if (status.errorCode == 18) {
                            // Services are being updated: show a progress dialog until the package is re-added.
                            ResolutionHelper dialogHelper = (ResolutionHelper) target;
                            AvailabilityChecker checker = dialogHelper.availability;
                            Activity dialogActivity = dialogHelper.getActivity();
                            checker.getClass();
                            // An indeterminate large spinner is the dialog's content, shown above
                            // the message for code 18.
                            ProgressBar progressBar = new ProgressBar(dialogActivity, null, android.R.attr.progressBarStyleLarge);
                            progressBar.setIndeterminate(true);
                            progressBar.setVisibility(View.VISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                            builder.setView(progressBar);
                            builder.setMessage(ErrorStrings.messageFor(dialogActivity, 18));
                            builder.setPositiveButton("", null);
                            AlertDialog dialog = builder.create();
                            // Shown under a fixed tag, with the helper as owner.
                            AvailabilityChecker.showDialog(dialogActivity, dialog, "GooglePlayServicesUpdatingDialog", dialogHelper);
                            ResolutionHelper owner = (ResolutionHelper) target;
                            Context applicationContext = owner.getActivity().getApplicationContext();
                            // This runnable and the dialog are wrapped into the completion
                            // callback that the package receiver invokes.
                            LinkedHandle onUpdated = new LinkedHandle(this, dialog);
                            owner.availability.getClass();
                            // A PACKAGE_ADDED broadcast with a package data scheme is how the end
                            // of the update is detected.
                            IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                            filter.addDataScheme("package");
                            PackageReceiver receiver = new PackageReceiver(onUpdated);
                            int receiverFlag = ReceiverCompat.flag;
                            // From API 33 the registerReceiver overload that takes a receiver flag
                            // is used, with the flag from ReceiverCompat; older releases use the
                            // two-argument form.
                            if (Build.VERSION.SDK_INT >= 33) {
                                applicationContext.registerReceiver(receiver, filter, receiverFlag);
                            } else {
                                applicationContext.registerReceiver(receiver, filter);
                            }
                            // The application context is kept on the receiver so it can unregister
                            // from that same context later.
                            receiver.context = applicationContext;
                            // If the update finished before the receiver was registered, no
                            // broadcast will arrive, so completion is signalled now and the
                            // receiver is removed.
                            if (!UpdateChecker.isUpdating(applicationContext)) {
                                onUpdated.complete();
                                receiver.unregister();
                            }
                        } else {
                            ((ResolutionHelper) target).onResolutionFailed(status, ((FailedAttempt) payload).clientId);
                        }
                    }
                }
                return;
            // Completes a billing override lookup. A failure held inside a known future
            // implementation goes straight to onFailure; otherwise the value of the finished
            // future is read. A positive Integer becomes a billing outcome that is logged and
            // passed to the override consumer. Zero or a negative value runs the continue runnable
            // instead.
            case 17: {
                Future future = (Future) payload;
                // For this future type, when its state field holds an i0_2, the Throwable in that
                // object's a field is reported directly, without calling get().
                if (future instanceof O0_2) {
                    com.google.android.gms.internal.play_billing.r0_2 trusted = (com.google.android.gms.internal.play_billing.r0_2) (O0_2) future;
                    trusted.getClass();
                    Throwable failure;
                    Object state;
                    if (trusted instanceof com.google.android.gms.internal.play_billing.n0_2
                            && (state = trusted.y) instanceof com.google.android.gms.internal.play_billing.i0_2) {
                        failure = ((com.google.android.gms.internal.play_billing.i0_2) state).a;
                    } else {
                        failure = null;
                    }
                    if (failure != null) {
                        ((OverrideCallback) target).onFailure(failure);
                        return;
                    }
                }
                Object result;
                try {
                    // get() is called only on a finished future; a pending one is reported as an
                    // IllegalStateException through the catch below.
                    if (!future.isDone()) {
                        throw new IllegalStateException(Z1_2.P("Future was expected to be done: %s", future));
                    }
                    boolean interrupted = false;
                    try {
                        // Wait out interruptions, then restore the interrupt flag.
                        while (true) {
                            try {
                                result = future.get();
                                break;
                            } catch (InterruptedException e) {
                                interrupted = true;
                            }
                        }
                    } finally {
                        // Because get() on a finished future returns without real waiting,
                        // interruptions are swallowed only for the retry and then re-asserted, so
                        // later code on this thread still sees them.
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } catch (ExecutionException e) {
                    ((OverrideCallback) target).onFailure(e.getCause());
                    return;
                } catch (Throwable e) {
                    ((OverrideCallback) target).onFailure(e);
                    return;
                }
                OverrideCallback callback = (OverrideCallback) target;
                callback.getClass();
                // The future's value must be an Integer; a null value throws NullPointerException
                // on unboxing.
                Integer overrideCode = (Integer) result;
                int code = overrideCode;
                BillingEventLogger logger = (BillingEventLogger) callback.logger;
                // Example: a value of 3 builds an outcome with response code 3 and the
                // license-tester message. It is logged with event 105 and the callback's request
                // type, then handed to onOverride. A value of 0 skips all of this and runs
                // onContinue.
                if (code > 0) {
                    int requestType = callback.requestType;
                    int responseCode = overrideCode;
                    logger.getClass();
                    BillingOutcome outcome = BillingResults.create(responseCode, "Billing override value was set by a license tester.");
                    logger.logResult(105, requestType, outcome);
                    ((Consumer) callback.onOverride).accept(outcome);
                } else {
                    ((Runnable) callback.onContinue).run();
                }
                return;
            }
            // Runs a delayed task. If J1_2.a() returns true, this runnable posts itself to the
            // host's scheduler instead of running now. Otherwise the task's scheduled time is
            // cleared and the task executes only if it was still scheduled.
            case 18: {
                RuntimeHost host = (RuntimeHost) payload;
                host.context();
                if (J1_2.a()) {
                    host.scheduler().post(this);
                } else {
                    DelayedTask task = (DelayedTask) target;
                    // A scheduledAt of zero means nothing is scheduled. Reading the old value
                    // before zeroing it means a second run for the same scheduling finds zero and
                    // does nothing.
                    boolean wasScheduled = task.scheduledAt != 0L;
                    task.scheduledAt = 0L;
                    if (wasScheduled) {
                        task.execute();
                    }
                }
                return;
            }
            // Passes the service in payload and the target object to a static method of
            // AppMeasurementDynamiteService.
            case 19:
                AppMeasurementDynamiteService.$r8$lambda$W3cgi1t5N0SU6fYxM9Fsh5qQfPc((AppMeasurementDynamiteService) payload,
                        (com.google.android.gms.internal.measurement.S_2) target);
                return;
            // Starts analytics on the worker thread, in order. It creates and registers
            // components; initializes utils, persisted state, identity and trigger source once
            // each; logs start-up; and registers the trigger receiver. It then settles storage and
            // DMA consent from the manifest, stored state and start parameters, and registers the
            // TCF listener. Next it records first open and either reports why uploading is
            // impossible or reconciles stored app ids and starts collection. Finally it schedules
            // trigger fetching and sets the startup flag.
            case 20: {
                AnalyticsRuntime runtime = (AnalyticsRuntime) target;
                InitParams initParams = (InitParams) payload;
                WorkerScheduler scheduler = runtime.scheduler;
                AnalyticsRuntime.requireInitialized(scheduler);
                // Confirms the worker thread before any component is created or touched.
                scheduler.checkOnWorker();
                AnalyticsConfig config = runtime.config;
                ((AnalyticsRuntime) config.runtime).getClass();
                EnvironmentInfo environmentInfo = new EnvironmentInfo(runtime);
                environmentInfo.register();
                runtime.environmentInfo = environmentInfo;
                com.google.android.gms.internal.measurement.Y_2 params = initParams.params;
                // Without start parameters, 0 is passed to AppIdentity in place of the parameter
                // value.
                long paramsValue = params == null ? 0L : params.y;
                AppIdentity identity = new AppIdentity(runtime, initParams.identityHint, paramsValue);
                identity.registerComponent();
                runtime.appIdentity = identity;
                LocalStore localStore = new LocalStore(runtime);
                localStore.registerComponent();
                runtime.localStore = localStore;
                ServiceBridge bridge = new ServiceBridge(runtime);
                bridge.registerComponent();
                runtime.serviceBridge = bridge;
                AnalyticsUtils utils = runtime.utils;
                // Each of the next four initializations throws IllegalStateException if repeated,
                // then increments initializedComponents, which is compared with expectedComponents
                // further down.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.setUpUtils();
                ((AnalyticsRuntime) utils.runtime).initializedComponents.incrementAndGet();
                utils.initialized = true;
                PersistedState persisted = runtime.persistedState;
                if (persisted.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                persisted.setUpPrefs();
                ((AnalyticsRuntime) persisted.runtime).initializedComponents.incrementAndGet();
                persisted.initialized = true;
                // runtime.appIdentity is the identity created above, so this initializes that same
                // object.
                AppIdentity registeredIdentity = runtime.appIdentity;
                if (registeredIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                registeredIdentity.setUpComponent();
                ((AnalyticsRuntime) registeredIdentity.runtime).initializedComponents.incrementAndGet();
                registeredIdentity.initialized = true;
                TriggerSource triggerSource = new TriggerSource(runtime);
                triggerSource.registerComponent();
                runtime.triggerSource = triggerSource;
                if (triggerSource.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                triggerSource.setUpComponent();
                ((AnalyticsRuntime) triggerSource.runtime).initializedComponents.incrementAndGet();
                triggerSource.initialized = true;
                AnalyticsLog log = runtime.log;
                AnalyticsRuntime.requireInitialized(log);
                Long version = config.version();
                LogChannel info = log.info;
                info.logValue(version, "App measurement initialized, version");
                AnalyticsRuntime.requireInitialized(log);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String packageName = identity.packageName();
                // The debug-mode hint is logged only when no preset app id is configured; its text
                // depends on whether this package is the configured debug app.
                if (TextUtils.isEmpty(runtime.presetAppId)) {
                    boolean debugApp = utils.isDebugApp(packageName, config.debugApp);
                    AnalyticsRuntime.requireInitialized(log);
                    info.log(debugApp ? "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none."
                            : "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                            .concat(String.valueOf(packageName)));
                }
                AnalyticsRuntime.requireInitialized(log);
                log.debug.log("Debug-level message logging enabled");
                int expectedComponents = runtime.expectedComponents;
                AtomicInteger initializedComponents = runtime.initializedComponents;
                // A mismatch only logs an error with both counts; start-up carries on.
                if (expectedComponents != initializedComponents.get()) {
                    AnalyticsRuntime.requireInitialized(log);
                    Integer expectedValue = runtime.expectedComponents;
                    Integer actualValue = initializedComponents.get();
                    log.error.logValues(expectedValue, "Not all components initialized", actualValue);
                }
                runtime.started = true;
                WorkerScheduler worker = runtime.scheduler;
                AnalyticsRuntime.requireInitialized(worker);
                worker.checkOnWorker();
                FeatureFlag batchFlag = FeatureFlags.BATCH_TRIGGERS;
                boolean batchesReady;
                // Batch triggers count as ready only when the batch flag is on and the trigger
                // source reports AVAILABLE.
                if (config.flagEnabled(null, batchFlag)) {
                    AnalyticsRuntime.requireCreated(runtime.triggerSource);
                    batchesReady = runtime.triggerSource.status() == TriggerSource.AVAILABLE;
                } else {
                    batchesReady = false;
                }
                r4.b();
                boolean fetchTriggers = false;
                // Trigger fetching applies only when its flag is on and triggerMode is 1.
                if (config.flagEnabled(null, FeatureFlags.TRIGGER_FETCH)) {
                    utils.checkOnWorker();
                    fetchTriggers = utils.triggerMode() == 1L;
                }
                // The receiver always listens for TRIGGERS_AVAILABLE, and also for
                // BATCHES_AVAILABLE when the batch flag is on; batches are scheduled with
                // BATCH_DELAY only when they are ready.
                if (fetchTriggers || batchesReady) {
                    utils.checkOnWorker();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    AnalyticsRuntime owner = (AnalyticsRuntime) utils.runtime;
                    if (owner.config.flagEnabled(null, batchFlag)) {
                        filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    }
                    AppEventReceiver receiver = new AppEventReceiver(owner);
                    ReceiverRegistrar.register(owner.context, receiver, filter);
                    AnalyticsLog ownerLog = owner.log;
                    AnalyticsRuntime.requireInitialized(ownerLog);
                    ownerLog.debug.log("Registered app receiver");
                    if (batchesReady) {
                        AnalyticsRuntime.requireCreated(runtime.triggerSource);
                        runtime.triggerSource.scheduleBatches((Long) FeatureFlags.BATCH_DELAY.get(null));
                    }
                }
                ConsentState consent = persisted.consentState();
                ConsentValue adStorage = config.manifestConsent("google_analytics_default_allow_ad_storage", false);
                ConsentValue analyticsStorage = config.manifestConsent("google_analytics_default_allow_analytics_storage", false);
                ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                com.google.android.gms.internal.measurement.Y_2 startParams = initParams.params;
                EventRecorder recorder = runtime.eventRecorder;
                ConsentState override = null;
                // Manifest defaults are used only when at least one of them is set and source -10
                // outranks the stored consent source; the map then carries both values as read,
                // even if one is UNINITIALIZED. Otherwise, with a google app id and a stored
                // source of 0, 10, 30 or 40, consent is reapplied at -10. Without an app id, and
                // with GMP_ID_ONLY off, the start bundle's consent is used at source 30.
                if (adStorage == uninitialized && analyticsStorage == uninitialized
                        || !ConsentState.hasPrecedence(-10, persisted.preferences().getInt("consent_source", ConsentState.NONE))) {
                    if (!TextUtils.isEmpty(runtime.identity().googleAppId())
                            && (consent.source == 0 || consent.source == 30 || consent.source == 10
                            || consent.source == 30 || consent.source == 30 || consent.source == 40)) {
                        AnalyticsRuntime.requireActive(recorder);
                        recorder.applyConsent(new ConsentState(-10), false);
                    } else if (!config.flagEnabled(null, FeatureFlags.GMP_ID_ONLY)
                            && TextUtils.isEmpty(runtime.identity().googleAppId()) && startParams != null) {
                        Bundle bundle = startParams.E;
                        if (bundle != null && ConsentState.hasPrecedence(30, persisted.preferences().getInt("consent_source", ConsentState.NONE))) {
                            ConsentState fromBundle = ConsentState.fromBundle(30, bundle);
                            // Only use the bundle's consent if it sets at least one value.
                            for (Object value : fromBundle.values.values()) {
                                if ((ConsentValue) value != ConsentValue.UNINITIALIZED) {
                                    override = fromBundle;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    EnumMap map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_STORAGE, adStorage);
                    map.put(analyticsType, analyticsStorage);
                    override = new ConsentState(map, -10);
                }
                // An applied override also replaces the local consent, so setConsentState receives
                // the same state that was applied.
                if (override != null) {
                    AnalyticsRuntime.requireActive(recorder);
                    recorder.applyConsent(override, true);
                    consent = override;
                }
                AnalyticsRuntime.requireActive(recorder);
                recorder.setConsentState(consent);
                persisted.checkOnWorker();
                // The stored DMA source decides below whether manifest or bundle values may
                // replace the stored DMA settings.
                int dmaSource = DmaConsent.parse(persisted.preferences().getString("dma_consent_settings", null)).source;
                ConsentValue personalization = config.manifestConsent("google_analytics_default_allow_ad_personalization_signals", true);
                // The ad personalization default is only logged here; it is not applied.
                if (personalization != uninitialized) {
                    AnalyticsRuntime.requireInitialized(log);
                    log.verbose.logValue(personalization, "Default ad personalization consent from Manifest");
                }
                ConsentValue adUserData = config.manifestConsent("google_analytics_default_allow_ad_user_data", true);
                // Manifest ad user data wins when it is set and source -10 outranks the stored DMA
                // source. Otherwise, with a google app id and a stored source of 0 or 30, an empty
                // DMA consent is applied at -10. Otherwise, without an app id, the bundle's DMA
                // values and personalization setting are considered.
                if (adUserData != uninitialized && ConsentState.hasPrecedence(-10, dmaSource)) {
                    AnalyticsRuntime.requireActive(recorder);
                    EnumMap map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_USER_DATA, adUserData);
                    recorder.applyDmaConsent(new DmaConsent(map, -10, null, null), true);
                } else if (!TextUtils.isEmpty(runtime.identity().googleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    AnalyticsRuntime.requireActive(recorder);
                    recorder.applyDmaConsent(new DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
                } else {
                    if (TextUtils.isEmpty(runtime.identity().googleAppId()) && startParams != null) {
                        Bundle bundle = startParams.E;
                        if (bundle != null && ConsentState.hasPrecedence(30, dmaSource)) {
                            DmaConsent fromBundle = DmaConsent.fromBundle(30, bundle);
                            for (Object value : fromBundle.values.values()) {
                                if ((ConsentValue) value != ConsentValue.UNINITIALIZED) {
                                    AnalyticsRuntime.requireActive(recorder);
                                    recorder.applyDmaConsent(fromBundle, true);
                                    break;
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(runtime.identity().googleAppId()) && startParams != null) {
                        Bundle bundle = startParams.E;
                        // The bundle's personalization value becomes the allow_personalized_ads
                        // user property only when no ad personalization value is stored yet.
                        if (bundle != null && persisted.adPersonalization.read() == null) {
                            Boolean allowPersonalized = DmaConsent.personalizationFrom(bundle);
                            if (allowPersonalized != null) {
                                AnalyticsRuntime.requireActive(recorder);
                                String value = allowPersonalized.toString();
                                recorder.setUserProperty(startParams.C, "allow_personalized_ads", value, false);
                            }
                        }
                    }
                }
                Boolean tcfEnabled = config.manifestFlag("google_analytics_tcf_data_enabled");
                AnalyticsRuntime recorderRuntime = recorder.runtime;
                // TCF handling is on unless the manifest flag is explicitly false; a missing flag
                // counts as enabled.
                if (tcfEnabled == null || tcfEnabled) {
                    AnalyticsRuntime.requireInitialized(log);
                    log.debug.log("TCF client enabled.");
                    AnalyticsRuntime.requireActive(recorder);
                    recorder.checkOnWorker();
                    AnalyticsRuntime owner = recorderRuntime;
                    AnalyticsLog ownerLog = owner.log;
                    AnalyticsRuntime.requireInitialized(ownerLog);
                    ownerLog.debug.log("Register tcfPrefChangeListener.");
                    // The listener and its task are created once per recorder and reused on later
                    // registrations.
                    if (recorder.tcfListener == null) {
                        recorder.tcfTask = new RecorderTask(recorder, owner, 2);
                        recorder.tcfListener = new h2_2(recorder, 1);
                    }
                    PersistedState ownerState = owner.persistedState;
                    AnalyticsRuntime.requirePresent(ownerState);
                    // Registering on the TCF preferences sends later changes to the recorder;
                    // refreshTcfData then reads the current values at once.
                    ownerState.tcfPreferences().registerOnSharedPreferenceChangeListener(recorder.tcfListener);
                    AnalyticsRuntime.requireActive(recorder);
                    recorder.refreshTcfData();
                }
                LongPref firstOpen = persisted.firstOpen;
                long storedFirstOpen = firstOpen.read();
                long startTime = runtime.startTime;
                // A stored 0 means first open was never recorded, so this start time becomes the
                // first-open time.
                if (storedFirstOpen == 0L) {
                    AnalyticsRuntime.requireInitialized(log);
                    Long startValue = startTime;
                    log.verbose.logValue(startValue, "Persisting first open");
                    firstOpen.write(startTime);
                }
                AnalyticsRuntime.requireActive(recorder);
                TriggerState triggerState = recorder.triggerState;
                // Pending trigger data is cleared at start-up when triggers are supported and some
                // are pending.
                if (triggerState.isSupported() && triggerState.hasPending()) {
                    PersistedState triggerStore = triggerState.runtime.persistedState;
                    AnalyticsRuntime.requirePresent(triggerStore);
                    triggerStore.triggerData.write(null);
                }
                // When uploading is impossible, nothing is started. If measurement is enabled,
                // missing permissions and components are logged, followed by a general error.
                if (!runtime.canUpload()) {
                    if (runtime.isEnabled()) {
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            AnalyticsRuntime.requireInitialized(log);
                            log.error.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            AnalyticsRuntime.requireInitialized(log);
                            log.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context context = runtime.context;
                        // Receiver and service registration are not checked for instant apps or in
                        // a test environment.
                        if (!AppWrapper.forContext(context).isInstant() && !config.isTestEnvironment()) {
                            if (!AnalyticsUtils.isReceiverEnabled(context)) {
                                AnalyticsRuntime.requireInitialized(log);
                                log.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!AnalyticsUtils.isServiceEnabled(context)) {
                                AnalyticsRuntime.requireInitialized(log);
                                log.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        AnalyticsRuntime.requireInitialized(log);
                        log.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean noAppId = TextUtils.isEmpty(runtime.identity().googleAppId());
                    StringPref instanceId = persisted.instanceId;
                    // App-id bookkeeping runs when there is a google app id or, with GMP_ID_ONLY
                    // off, an AdMob app id.
                    if (!noAppId || !config.flagEnabled(null, FeatureFlags.GMP_ID_ONLY) && !TextUtils.isEmpty(runtime.identity().admobAppId())) {
                        FeatureFlag gmpIdOnly = FeatureFlags.GMP_ID_ONLY;
                        // Reset stored data when the configured app id differs from the stored one.
                        appIdCheck: {
                            if (config.flagEnabled(null, gmpIdOnly)) {
                                String appId = runtime.identity().googleAppId();
                                persisted.checkOnWorker();
                                String storedAppId = persisted.preferences().getString("gmp_app_id", null);
                                boolean appIdEmpty = TextUtils.isEmpty(appId);
                                boolean storedEmpty = TextUtils.isEmpty(storedAppId);
                                // With GMP_ID_ONLY on, an empty current or stored id is not
                                // treated as a change; only two non-empty, different ids lead to
                                // the reset below.
                                if (appIdEmpty || storedEmpty) {
                                    break appIdCheck;
                                }
                                Z1_2.l(appId);
                                if (appId.equals(storedAppId)) {
                                    break appIdCheck;
                                }
                            } else {
                                String appId = runtime.identity().googleAppId();
                                persisted.checkOnWorker();
                                String storedAppId = persisted.preferences().getString("gmp_app_id", null);
                                String admobId = runtime.identity().admobAppId();
                                persisted.checkOnWorker();
                                // With the flag off, appIdsChanged compares both the google id and
                                // the AdMob id with their stored values.
                                if (!utils.appIdsChanged(appId, storedAppId, admobId, persisted.preferences().getString("admob_app_id", null))) {
                                    break appIdCheck;
                                }
                            }
                            AnalyticsRuntime.requireInitialized(log);
                            log.info.log("Rechecking which service to use due to a GMP App Id change");
                            persisted.checkOnWorker();
                            persisted.checkOnWorker();
                            // The measurement_enabled choice is read before the preferences are
                            // cleared and written back afterwards, so a reset keeps it; a missing
                            // key stays missing.
                            Boolean measurementEnabled;
                            if (persisted.preferences().contains("measurement_enabled")) {
                                measurementEnabled = persisted.preferences().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor editor = persisted.preferences().edit();
                            editor.clear();
                            editor.apply();
                            if (measurementEnabled != null) {
                                persisted.checkOnWorker();
                                SharedPreferences.Editor enabledEditor = persisted.preferences().edit();
                                enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                                enabledEditor.apply();
                            }
                            // After the preferences are cleared, stored data is reset, the service
                            // bridge reconnects, first open becomes this start time and the cached
                            // instance id is dropped.
                            runtime.dataStore().resetData();
                            runtime.serviceBridge.disconnect();
                            runtime.serviceBridge.reconnect();
                            firstOpen.write(startTime);
                            instanceId.write(null);
                        }
                        // The current ids are stored on each pass through this block, so the next
                        // start-up compares against them; the AdMob id is stored as null when
                        // GMP_ID_ONLY is on.
                        String appId = runtime.identity().googleAppId();
                        persisted.checkOnWorker();
                        SharedPreferences.Editor editor = persisted.preferences().edit();
                        editor.putString("gmp_app_id", appId);
                        editor.apply();
                        String admobId = !config.flagEnabled(null, gmpIdOnly) ? runtime.identity().admobAppId() : null;
                        persisted.checkOnWorker();
                        SharedPreferences.Editor admobEditor = persisted.preferences().edit();
                        admobEditor.putString("admob_app_id", admobId);
                        admobEditor.apply();
                    }
                    // Without analytics storage consent, the cached instance id is erased before
                    // it is handed to the recorder.
                    if (!persisted.consentState().isGranted(analyticsType)) {
                        instanceId.write(null);
                    }
                    AnalyticsRuntime.requireActive(recorder);
                    String cachedId = instanceId.read();
                    recorder.instanceIdRef.set(cachedId);
                    // Only checks whether the Remote Config class can be loaded; if it cannot,
                    // stored rollout data is cleared with a warning.
                    try {
                        ((AnalyticsRuntime) utils.runtime).context.getClassLoader()
                                .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        StringPref rollouts = persisted.rollouts;
                        if (!TextUtils.isEmpty(rollouts.read())) {
                            AnalyticsRuntime.requireInitialized(log);
                            log.warn.log("Remote config removed with active feature rollouts");
                            rollouts.write(null);
                        }
                    }
                    if (!TextUtils.isEmpty(runtime.identity().googleAppId()) || !config.flagEnabled(null, FeatureFlags.GMP_ID_ONLY) && !TextUtils.isEmpty(runtime.identity().admobAppId())) {
                        boolean enabled = runtime.isEnabled();
                        SharedPreferences preferences = persisted.sharedPrefs;
                        // Deferred collection is written only when neither the preferences nor the
                        // config already hold a setting, and it is stored as the opposite of the
                        // enabled state.
                        if ((preferences == null || !preferences.contains("deferred_analytics_collection"))
                                && !config.hasDeferredSetting()) {
                            persisted.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            AnalyticsRuntime.requireActive(recorder);
                            recorder.startCollection();
                        }
                        SessionController sessions = runtime.sessionController;
                        AnalyticsRuntime.requireActive(sessions);
                        sessions.timer.restart();
                        // A fresh AtomicReference is passed; its contents are not read here.
                        runtime.bridge().fetchInstanceId(new AtomicReference<>());
                        runtime.bridge().sendConsent(persisted.pendingConsent.value());
                    }
                }
                r4.b();
                if (config.flagEnabled(null, FeatureFlags.TRIGGER_FETCH)) {
                    utils.checkOnWorker();
                    if (utils.triggerMode() == 1L) {
                        long bootDelaySeconds = ((Integer) FeatureFlags.BOOT_FETCH_DELAY.get(null)).intValue();
                        int jitter = new Random().nextInt(5000);
                        runtime.clock.getClass();
                        // The delay is never below 500 ms. Example: a BOOT_FETCH_DELAY of 60 gives
                        // 60000 ms plus up to 4999 ms of jitter. With jitter 1000 and 20000 ms
                        // since boot, the delay is 41000 ms; at 70000 ms since boot the sum is
                        // negative and is raised to 500.
                        long delay = Math.max(500L, bootDelaySeconds * 1000L + jitter - SystemClock.elapsedRealtime());
                        // The wait is logged only when it is longer than the 500 ms minimum.
                        if (delay > 500L) {
                            AnalyticsRuntime.requireInitialized(log);
                            Long delayValue = delay;
                            log.verbose.logValue(delayValue, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                        }
                        AnalyticsRuntime.requireActive(recorder);
                        recorder.checkOnWorker();
                        // The fetch task is created once per recorder and then rescheduled on
                        // later start-ups.
                        if (recorder.triggerFetchTask == null) {
                            AnalyticsRuntime owner = recorderRuntime;
                            recorder.triggerFetchTask = new RecorderTask(recorder, owner, 0);
                        }
                        recorder.triggerFetchTask.schedule(delay);
                    }
                }
                // Set last, once all the start-up steps above have run.
                persisted.startupFlag.set(true);
                return;
            }
            // Sets or clears a conditional user property: a null property value means clear.
            // Either way, nothing happens when the engine has no record for the property's app id.
            case 21: {
                EngineBinder binder = (EngineBinder) target;
                binder.engine.checkReady();
                ConditionalProperty property = (ConditionalProperty) payload;
                Object value = property.property.getValue();
                AnalyticsEngine engine = binder.engine;
                engine.getClass();
                if (value == null) {
                    String appId = property.appId;
                    Z1_2.l(appId);
                    AppInfo record = engine.findApp(appId);
                    if (record != null) {
                        engine.clearConditionalProperty(property, record);
                    }
                } else {
                    String appId = property.appId;
                    Z1_2.l(appId);
                    AppInfo record = engine.findApp(appId);
                    if (record != null) {
                        engine.setConditionalProperty(property, record);
                    }
                }
                return;
            }
            // Stores a new external id on the app identity, and resets the identity only when a
            // previous non-null id differs. Going from null to "x", or setting "x" again, causes
            // no reset; "x" to "y" or "x" to null resets.
            case 22: {
                AnalyticsRuntime runtime = (AnalyticsRuntime) ((EventRecorder) payload).runtime;
                AppIdentity identity = runtime.identity();
                String newId = (String) target;
                String currentId = identity.externalId;
                boolean changed = false;
                if (currentId != null) {
                    changed = !currentId.equals(newId);
                }
                identity.externalId = newId;
                if (changed) {
                    runtime.identity().reset();
                }
                return;
            }
            // Queues trigger URIs that are newer than the last stored timestamp for their source,
            // then processes them. Below API 30, nothing is queued or processed.
            case 23: {
                EventRecorder recorder = (EventRecorder) payload;
                recorder.checkOnWorker();
                if (Build.VERSION.SDK_INT >= 30) {
                    List list = (List) target;
                    PersistedState persisted = ((AnalyticsRuntime) recorder.runtime).persistedState;
                    AnalyticsRuntime.requirePresent(persisted);
                    SparseArray timestamps = persisted.triggerTimestamps();
                    for (TriggerUri triggerUri : (List<TriggerUri>) list) {
                        // Example: with a stored timestamp of 100 for source 2, a source-2 trigger
                        // stamped 100 or less is skipped and one stamped 101 is kept. Triggers
                        // from a source with no stored timestamp are always kept.
                        int source = triggerUri.source;
                        // Skip triggers not newer than the last one stored for their source.
                        if (timestamps.contains(source) && (Long) timestamps.get(source) >= triggerUri.timestamp) {
                            continue;
                        }
                        recorder.pendingTriggers().add(triggerUri);
                    }
                    recorder.processTriggers();
                }
                return;
            }
            // Answers a session id request. The id is sent only with analytics storage consent, an
            // unexpired session and a non-zero stored id; otherwise null is sent. A
            // RemoteException while sending null is logged and not rethrown.
            case 24: {
                RuntimeComponent component = (EventRecorder) target;
                SessionController sessions = ((AnalyticsRuntime) component.runtime).sessionController;
                AnalyticsRuntime.requireActive(sessions);
                AnalyticsRuntime owner = (AnalyticsRuntime) sessions.runtime;
                PersistedState persisted = owner.persistedState;
                AnalyticsRuntime.requirePresent(persisted);
                Long sessionId;
                if (!persisted.consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    AnalyticsLog log = owner.log;
                    AnalyticsRuntime.requireInitialized(log);
                    log.notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    PersistedState current = owner.persistedState;
                    AnalyticsRuntime.requirePresent(current);
                    owner.clock.getClass();
                    // Expiry is judged against the current wall-clock time; a stored id of 0 means
                    // there is no session and leads to a null reply.
                    if (!current.isSessionExpired(System.currentTimeMillis()) && current.sessionIdPref.read() != 0L) {
                        sessionId = current.sessionIdPref.read();
                    } else {
                        sessionId = null;
                    }
                }
                Object receiver = payload;
                if (sessionId != null) {
                    AnalyticsRuntime componentRuntime = (AnalyticsRuntime) component.runtime;
                    com.google.android.gms.internal.measurement.O_2 callback = (com.google.android.gms.internal.measurement.O_2) receiver;
                    AnalyticsUtils utils = componentRuntime.utils;
                    AnalyticsRuntime.requirePresent(utils);
                    utils.replyLong(callback, sessionId);
                } else {
                    try {
                        ((com.google.android.gms.internal.measurement.O_2) receiver).t(null);
                    } catch (RemoteException e) {
                        AnalyticsLog log = ((AnalyticsRuntime) component.runtime).log;
                        AnalyticsRuntime.requireInitialized(log);
                        log.error.logValue(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            case 25:
                ((EventRecorder) target).setMeasurementEnabled((Boolean) payload, true);
                return;
            // Applies a proposed DMA consent only if its source outranks the stored one. It is
            // then saved as dma_consent_settings and pushed to the measurement service, as a
            // direct update when supported, or otherwise as a rebuilt app record when updates can
            // be sent. A lower-precedence proposal is only logged.
            case 26: {
                RuntimeComponent component = (EventRecorder) target;
                AnalyticsRuntime runtime = (AnalyticsRuntime) component.runtime;
                PersistedState persisted = runtime.persistedState;
                AnalyticsRuntime.requirePresent(persisted);
                persisted.checkOnWorker();
                persisted.checkOnWorker();
                DmaConsent stored = DmaConsent.parse(persisted.preferences().getString("dma_consent_settings", null));
                DmaConsent proposed = (DmaConsent) payload;
                boolean takesPrecedence = ConsentState.hasPrecedence(proposed.source, stored.source);
                AnalyticsLog log = runtime.log;
                if (takesPrecedence) {
                    SharedPreferences.Editor editor = persisted.preferences().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    AnalyticsRuntime.requireInitialized(log);
                    log.verbose.logValue(proposed, "Setting DMA consent(FE)");
                    AnalyticsRuntime componentRuntime = (AnalyticsRuntime) component.runtime;
                    boolean supportsUpdate = componentRuntime.bridge().supportsDmaUpdate();
                    ServiceBridge bridge = componentRuntime.bridge();
                    if (supportsUpdate) {
                        bridge.checkOnWorker();
                        bridge.checkInitialized();
                        bridge.runOnService(new ServiceCall(bridge, 1));
                    } else {
                        bridge.checkOnWorker();
                        bridge.checkInitialized();
                        if (bridge.canSendUpdates()) {
                            AppInfo record = bridge.buildAppRecord(false);
                            bridge.runOnService(new AppServiceCall(bridge, record, 4));
                        }
                    }
                } else {
                    AnalyticsRuntime.requireInitialized(log);
                    Integer proposedSource = proposed.source;
                    log.info.logValue(proposedSource, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            // Installs or clears the recorder's event interceptor. Null, or the interceptor
            // already set, skips the check. A different interceptor is checked against the current
            // one being null, with the message "EventInterceptor already set.", before it is
            // stored.
            case 27: {
                EventRecorder recorder = ((AppMeasurementDynamiteService) target).c.eventRecorder;
                AnalyticsRuntime.requireActive(recorder);
                LinkedHandle interceptor = (LinkedHandle) payload;
                recorder.checkOnWorker();
                recorder.checkInitialized();
                if (interceptor != null) {
                    EventInterceptor current = recorder.eventInterceptor;
                    if (interceptor != current) {
                        Z1_2.n(current == null, "EventInterceptor already set.");
                    }
                }
                recorder.eventInterceptor = interceptor;
                return;
            }
            // Sends the current screen to the bound measurement service; a null screen is sent as
            // id 0 with a null name and class. Without a bound service, or if the call throws
            // RemoteException, only an error is logged.
            case 28: {
                ServiceBridge bridge = (ServiceBridge) target;
                MeasurementService service = bridge.service;
                AnalyticsRuntime owner = bridge.runtime;
                if (service == null) {
                    AnalyticsLog log = owner.log;
                    AnalyticsRuntime.requireInitialized(log);
                    log.error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) payload;
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, owner.context.getPackageName());
                        } else {
                            service.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass, owner.context.getPackageName());
                        }
                        // Reached only after a successful call.
                        bridge.markServiceUsed();
                    } catch (RemoteException e) {
                        AnalyticsLog log = ((AnalyticsRuntime) bridge.runtime).log;
                        AnalyticsRuntime.requireInitialized(log);
                        log.error.logValue(e, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            // Every kind without its own case, including negative values, reports a service
            // disconnect for the target's bridge, with the component name taken from payload.
            default:
                ServiceBridge.handleDisconnect(((ServiceConnectionHandler) target).bridge, (ComponentName) payload);
                return;
        }
    }

    /**
     * Only kind 17 builds a custom string. It is labelled with this class's simple name, and an
     * entry holding the callback is appended at the helper's tail. Every other kind uses
     * Object.toString().
     */
    @Override
    public final String toString() {
        switch (kind) {
            case 17: {
                StringHelper helper = new StringHelper(TaskRunnable.class.getSimpleName(), 0);
                OverrideCallback callback = (OverrideCallback) target;
                LinkedHandle entry = new LinkedHandle((ValueMarker) null);
                ((LinkedHandle) helper.tail).next = entry;
                helper.tail = entry;
                entry.value = callback;
                return helper.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Fills the same fields as the first constructor, with arguments in payload, target, kind
     * order.
     */
    public TaskRunnable(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
