/*
 * Bundles many unrelated small jobs into one Runnable, so one class can be posted to handlers,
 * executors or task callbacks. The constructors store three untyped objects and an integer kind.
 * run() switches on that kind and casts the objects to the types that branch expects. The branches
 * cover typeface delivery, handing a callable's result back through a Handler (kind 3 posts a new
 * kind-2 task), billing calls, acknowledging a received message, replaying a component's lifecycle
 * stages, and several analytics worker jobs: referrer lookup, upload status handling, properties,
 * EES event processing, app instance id fetching and finishing an upload job. Callers must put
 * objects of the exact types the chosen kind casts to into the right slots, or run() throws
 * ClassCastException.
 */
package app.dispatch;

import analytics.AnalyticsConfig;
import analytics.AnalyticsDatabase;
import analytics.AnalyticsEngine;
import analytics.AnalyticsEvent;
import analytics.AnalyticsLog;
import analytics.AnalyticsRuntime;
import analytics.AnalyticsUtils;
import analytics.AppInfo;
import analytics.BackoffState;
import analytics.ConditionalProperty;
import analytics.ConfigStore;
import analytics.ConsentType;
import analytics.EngineBinder;
import analytics.EventNameAliases;
import analytics.EventParams;
import analytics.EventRecorder;
import analytics.FeatureFlag;
import analytics.FeatureFlags;
import analytics.JobHost;
import analytics.LogChannel;
import analytics.MeasurementService;
import analytics.PersistedState;
import analytics.QueuedBatch;
import analytics.ReferrerRequest;
import analytics.ServiceBridge;
import analytics.UploadStatus;
import analytics.UserProperty;
import analytics.WorkerScheduler;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import billing.BillingCore;
import billing.BillingOutcome;
import billing.BillingResults;
import billing.ConsumeRequest;
import billing.QueryRequest;

import com.google.android.gms.internal.measurement.U0_2;
import com.google.android.gms.internal.measurement.Z1_2;
import com.google.android.gms.internal.measurement.d2_2;

import components.ActiveComponent;
import components.Component;

import font.FontCallbackHolder;

import lifecycle.StageState;

import messaging.MessageEnvelope;
import messaging.MessagingExecutors;
import messaging.MessengerConnection;

import sync.LatchCallback;

import tasks.PendingTask;

import util.ValueConsumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable whose {@link #run()} performs one of several small tasks, selected
 * by {@code kind}, on the objects passed to the constructor.
 */
public final class ServiceTask implements Runnable {

    // ── Payload fields, interpreted per kind ─────────────────────────────

    public final int kind;
    /**
     * Its slot differs by constructor: it is the first parameter of the four-argument constructor
     * and the third of the five-argument one. It holds, for example, the Handler in kind 3, the
     * latch in kind 8, and the EngineBinder or ServiceBridge in most analytics kinds.
     */
    public final Object second;
    /**
     * Usually the object acted upon: the WeakReference in kind 0, the consumer in kind 2, the
     * Callable in kind 3, and the BillingCore in kinds 4 to 7.
     */
    public final Object first;
    /**
     * Usually the data handed over: the Typeface in kinds 0 and 1, the value accepted in kind 2,
     * and the AppInfo in several analytics kinds.
     */
    public final Object payload;

    /**
     * Parameters come in the order second, first, payload; kind 3 uses this form to build its
     * follow-up kind-2 task.
     */
    public ServiceTask(Object second, Object first, Object payload, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.payload = payload;
    }

    // The last argument only selects this constructor.
    public ServiceTask(Object first, Object payload, Object second, int kind, int marker) {
        // Fills the same fields as the other constructor, only taken in the order first, payload,
        // second.
        this.kind = kind;
        this.first = first;
        this.payload = payload;
        this.second = second;
    }

    // ── Execution ─────────────────────────────────────────────────────────

    @Override
    public final void run() {
        // Any kind outside 0 to 18 reaches the default branch, which treats the fields as an
        // upload-job completion.
        switch (kind) {
            case 0: applyTypeface(); break;
            case 1: notifyFontLoaded(); break;
            // Kind 2 is the delivery step of kind 3: it runs on the Handler's thread and passes
            // the callable's result, possibly null, to the consumer.
            case 2: ((ValueConsumer) first).accept(payload); break;
            case 3: runCallableOnHandler(); break;
            case 4: sendBillingResult(); break;
            // Kinds 5 to 7 forward the request and its plugin listener to BillingCore; kind 7 goes
            // through runConsumeFallback instead of runConsume.
            case 5: ((BillingCore) first).runQuery((QueryRequest) payload, (io.flutter.plugins.inapppurchase.a) second); break;
            case 6: ((BillingCore) first).runConsume((ConsumeRequest) payload, (io.flutter.plugins.inapppurchase.d_2) second); break;
            case 7: ((BillingCore) first).runConsumeFallback((ConsumeRequest) payload, (io.flutter.plugins.inapppurchase.d_2) second); break;
            case 8: {
                // Acknowledges a received message, then attaches a LatchCallback holding the
                // caller's latch to the resulting task, so a caller waiting on the latch is tied
                // to that task finishing.
                CountDownLatch done = (CountDownLatch) second;
                MessageEnvelope message = (MessageEnvelope) payload;
                Intent intent = message.intent;
                // The id is read from "google.message_id" first, then from the plain "message_id"
                // key.
                String messageId = intent.getStringExtra("google.message_id");
                if (messageId == null) {
                    messageId = intent.getStringExtra("message_id");
                }
                PendingTask task;
                // With an empty or missing id no send is made, and the task comes from
                // Z1_2.u(null); the same callback is still attached below.
                if (TextUtils.isEmpty(messageId)) {
                    task = Z1_2.u(null);
                } else {
                    Bundle extras = new Bundle();
                    Intent messageIntent = message.intent;
                    // Re-reads the id with the same fallback, so the bundle holds whichever of the
                    // two keys was present.
                    String messageId2 = messageIntent.getStringExtra("google.message_id");
                    extras.putString("google.message_id",
                            messageId2 != null ? messageId2 : messageIntent.getStringExtra("message_id"));
                    {
                        Intent pushIntent2 = message.intent;
                        // The product id is copied only when the extra exists, because getIntExtra
                        // would otherwise yield the default 0, a value the message never carried.
                        Integer productId = pushIntent2.hasExtra("google.product_id")
                                ? Integer.valueOf(pushIntent2.getIntExtra("google.product_id", 0))
                                : null;
                        if (productId != null) {
                            extras.putInt("google.product_id", productId);
                        }
                    }
                    Context context = (Context) first;
                    extras.putBoolean("supports_message_handled", true);
                    // Sends the bundle with code 2 through the MessengerConnection obtained for
                    // this context; the returned task is what the latch callback waits on.
                    task = MessengerConnection.getInstance(context).send(2, extras);
                }
                LatchCallback handler = new LatchCallback(done, 0);
                // Both branches reach this line, so the callback is attached whether or not a send
                // happened.
                task.addOnComplete(MessagingExecutors.DIRECT, handler);
                break;
            }
            case 9: {
                // Replays the lifecycle stages up to the recorded one.
                StageState pipeline = (StageState) second;
                Object component = first;
                // Stages are cumulative: 1 restores state, 2 also marks started and refreshes, 3
                // adds a second refresh, and 4 adds stop. For example, stage 3 gives restoreState,
                // started=true, refresh, refresh; stage 0 does nothing.
                if (pipeline.stage > 0) {
                    // The saved state is a bundle of bundles keyed by the string in payload; a
                    // null outer bundle restores with null.
                    Bundle savedState = (Bundle) pipeline.savedState;
                    ((Component) component).restoreState(
                            savedState == null
                                    ? null
                                    : savedState.getBundle((String) payload));
                }
                if (pipeline.stage >= 2) {
                    ActiveComponent active = (ActiveComponent) component;
                    active.started = true;
                    active.refresh();
                }
                if (pipeline.stage >= 3) {
                    ((ActiveComponent) component).refresh();
                }
                if (pipeline.stage >= 4) {
                    ((Component) component).stop();
                }
                break;
            }
            case 10: {
                // Queries the install referrer service for the package named in the request, using
                // the binder object in first, then always ends by throwing.
                ReferrerRequest referrer = (ReferrerRequest) second;
                String packageName = referrer.packageName;
                AnalyticsRuntime svc = referrer.owner.runtime;
                WorkerScheduler scheduler = svc.scheduler;
                // The worker-thread check runs only after requireInitialized confirms the
                // scheduler exists, and before any binder call.
                AnalyticsRuntime.requireInitialized(scheduler);
                scheduler.checkOnWorker();

                // The request carries only the package name under "package_name".
                Bundle extras = new Bundle();
                extras.putString("package_name", packageName);

                com.google.android.gms.internal.measurement.B_2 installed =
                        (com.google.android.gms.internal.measurement.B_2) first;
                try {
                    com.google.android.gms.internal.measurement.z_2 accessor =
                            (com.google.android.gms.internal.measurement.z_2) installed;
                    Parcel request = accessor.e();
                    com.google.android.gms.internal.measurement.y_2.c(request, extras);
                    Parcel response = accessor.F(request, 1);
                    Bundle attribution = (Bundle) com.google.android.gms.internal.measurement.y_2.a(response,
                            Bundle.CREATOR);
                    // The response parcel is recycled right after the Bundle is read from it; a
                    // null Bundle is only logged, not thrown.
                    response.recycle();
                    if (attribution == null) {
                        AnalyticsLog wtf = svc.log;
                        AnalyticsRuntime.requireInitialized(wtf);
                        wtf.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    // Any exception from the exchange is logged with its message and does not stop
                    // the method, which continues to the final check.
                    AnalyticsLog error = svc.log;
                    AnalyticsRuntime.requireInitialized(error);
                    error.error.logValue(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }

                // This task must not run on the client side.
                WorkerScheduler schedulerAfter = svc.scheduler;
                AnalyticsRuntime.requireInitialized(schedulerAfter);
                schedulerAfter.checkOnWorker();
                // Reached on every path that does not throw earlier, so kind 10 never returns
                // normally from run().
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 11: {
                // Applies the client's upload result to the queued sGTM batch.
                EngineBinder binder = (EngineBinder) first;
                AppInfo app = (AppInfo) payload;
                UploadStatus request = (UploadStatus) second;
                AnalyticsEngine engine = binder.engine;
                // The engine must be ready before its config, database or logs are touched.
                engine.checkReady();
                String appId = app.appId;
                Z1_2.l(appId);
                AnalyticsConfig config = engine.config();
                FeatureFlag uploadFlag = FeatureFlags.SGTM_UPLOAD;
                // Nothing below runs unless the upload flag is on; with it off, the status is
                // dropped without any log.
                if (config.flagEnabled(null, uploadFlag)) {
                    com.google.android.gms.internal.auth.e_2.v(engine);
                    AnalyticsDatabase db = engine.database;
                    AnalyticsEngine.checkInitialized(db);
                    long requestId = request.rowId;
                    QueuedBatch batch = null;
                    // The flag is checked again against the database's own config before querying;
                    // if that is off, batch stays null and the not-found warning is logged.
                    if (db.runtime.config.flagEnabled(null, uploadFlag)) {
                        db.checkOnWorker();
                        db.checkInitialized();
                        Cursor cursor = null;
                        try {
                            // Selects at most one row (limit "1") by rowId; the columns are read
                            // back by index, so their order here must match the getters below.
                            cursor = db.database().query(
                                    "upload_queue",
                                    new String[]{
                                            "rowId",
                                            "app_id",
                                            "measurement_batch",
                                            "upload_uri",
                                            "upload_headers",
                                            "upload_type",
                                            "retry_count",
                                            "creation_timestamp",
                                            "associated_row_id",
                                            "last_upload_timestamp"},
                                    "rowId=?",
                                    new String[]{String.valueOf(requestId)},
                                    null,
                                    null,
                                    null,
                                    "1");
                            // An empty result leaves batch null, which later takes the not-found
                            // path.
                            if (cursor.moveToFirst()) {
                                String appId2 = cursor.getString(1);
                                Z1_2.l(appId2);
                                byte[] blob = cursor.getBlob(2);
                                String uploadUri = cursor.getString(3);
                                String uploadHeaders = cursor.getString(4);
                                int uploadType = cursor.getInt(5);
                                int retryCount = cursor.getInt(6);
                                long creationTs = cursor.getLong(7);
                                long associatedRowId = cursor.getLong(8);
                                long lastUploadTs = cursor.getLong(9);
                                batch = db.toQueuedBatch(
                                        appId2,
                                        requestId,
                                        blob,
                                        uploadUri,
                                        uploadHeaders,
                                        uploadType,
                                        retryCount,
                                        creationTs,
                                        associatedRowId,
                                        lastUploadTs);
                            }
                        } catch (SQLiteException e) {
                            // A query error is logged and treated like a missing row; the cursor
                            // is still closed in finally.
                            AnalyticsLog w = db.runtime.log;
                            AnalyticsRuntime.requireInitialized(w);
                            w.error.logValues(
                                    requestId,
                                    "Error to querying MeasurementBatch from upload_queue. rowId",
                                    e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // The not-found and retry paths fill these three and log once at the end; the
                    // success path returns before that.
                    Long rowId;
                    String message;
                    LogChannel channel;
                    if (batch == null) {
                        AnalyticsLog w = engine.log();
                        rowId = requestId;
                        message = "[sgtm] Queued batch doesn't exist. appId, rowId";
                        channel = w.warning;
                    } else {
                        // Backoff is tracked per destination of the batch, so every batch sent to
                        // the same destination shares one entry in the engine's map.
                        HashMap<String, BackoffState> backoffMap = engine.backoffByDestination;
                        String routingKey = batch.destination;
                        int status = request.status;
                        // Status 1 is handled as success: any backoff for the destination is
                        // cleared, the queued row is deleted, an attached signal row is promoted
                        // if present, and the method returns.
                        if (status == 1) {
                            if (backoffMap.containsKey(routingKey)) {
                                backoffMap.remove(routingKey);
                            }
                            AnalyticsDatabase queue = engine.database;
                            AnalyticsEngine.checkInitialized(queue);
                            Long deletedRowId = requestId;
                            queue.deleteQueuedBatch(deletedRowId);
                            engine.log().debug.logValues(appId,
                                    "[sgtm] queued batch deleted after successful client upload. appId, rowId",
                                    deletedRowId);
                            // A signalRowId of 0 or less means there is no companion row, and the
                            // method returns without starting uploads.
                            long pendingSGCId = request.signalRowId;
                            if (pendingSGCId > 0L) {
                                AnalyticsDatabase signalDb = engine.database;
                                AnalyticsEngine.checkInitialized(signalDb);
                                AnalyticsRuntime store = signalDb.runtime;
                                AnalyticsConfig storeConfig = store.config;
                                AnalyticsLog storeLog = store.log;
                                // The row is promoted only with the flag on; the debug log and
                                // startUploads below run either way.
                                if (storeConfig.flagEnabled(null, uploadFlag)) {
                                    signalDb.checkOnWorker();
                                    signalDb.checkInitialized();
                                    ContentValues patch = new ContentValues();
                                    patch.put("upload_type", Integer.valueOf(1));
                                    patch.put("creation_timestamp", Long.valueOf(System.currentTimeMillis()));
                                    try {
                                        // Sets upload_type from 4 to 1 and resets the creation
                                        // time, matching rowid and app_id too, so a row of another
                                        // app or another type is left alone; any affected count
                                        // other than 1 is logged as a warning.
                                        long affected = signalDb.database().update("upload_queue", patch,
                                                "rowid=? AND app_id=? AND upload_type=?",
                                                new String[]{String.valueOf(pendingSGCId), appId, String.valueOf(4)});
                                        if (affected != 1L) {
                                            AnalyticsRuntime.requireInitialized(storeLog);
                                            storeLog.warning.logValues(appId,
                                                    "Google Signal pending batch not updated. appId, rowId",
                                                    Long.valueOf(pendingSGCId));
                                        }
                                    } catch (SQLiteException e) {
                                        AnalyticsRuntime.requireInitialized(storeLog);
                                        storeLog.error.logDetails(
                                                "Failed to update google Signal pending batch. appid, rowId", appId,
                                                Long.valueOf(pendingSGCId), e);
                                        // The SQLite failure is logged and then rethrown, so it
                                        // escapes run() and the later log and startUploads are
                                        // skipped.
                                        throw e;
                                    }
                                }
                                AnalyticsLog update = engine.log();
                                update.debug.logValues(appId,
                                        "[sgtm] queued Google Signal batch updated. appId, signalRowId",
                                        Long.valueOf(pendingSGCId));
                                // Uploads for this app start only once the signal row has been
                                // handled.
                                engine.startUploads(appId);
                            }
                            return;
                        }
                        // Status 3 puts the destination into backoff: the first failure creates a
                        // fresh state, and each later one increments attempts and recomputes
                        // nextRetryAt. Every status other than 1, including 3, then falls through
                        // to the retry-count increase.
                        if (status == 3) {
                            BackoffState backoff = backoffMap.get(routingKey);
                            if (backoff == null) {
                                backoff = new BackoffState(engine);
                                backoffMap.put(routingKey, backoff);
                            } else {
                                backoff.attempts += 1;
                                backoff.nextRetryAt = backoff.computeNextRetry();
                            }
                            long nextRetryTs = backoff.nextRetryAt;
                            // For example, nextRetryAt 30,500 ms after now gives 30,500 / 1000 =
                            // 30 seconds in the log, truncated toward zero; a time already past
                            // gives a negative value.
                            long backoffDuration = nextRetryTs - System.currentTimeMillis();
                            AnalyticsLog log = engine.log();
                            Long durationSeconds = backoffDuration / 1000L;
                            log.debug.logDetails(
                                    "[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds",
                                    appId, routingKey, durationSeconds);
                        }
                        AnalyticsDatabase queue = engine.database;
                        AnalyticsEngine.checkInitialized(queue);
                        // This is the request's row id, the same value used as requestId for the
                        // query.
                        rowId = request.rowId;
                        queue.incrementRetryCount(rowId);
                        AnalyticsLog w = engine.log();
                        message = "[sgtm] increased batch retry count after failed client upload. appId, rowId";
                        channel = w.debug;
                    }
                    channel.logValues(appId, message, rowId);
                }
                break;
            }
            case 12: {
                EngineBinder binder = (EngineBinder) second;
                binder.engine.checkReady();
                ConditionalProperty conditional = (ConditionalProperty) first;
                // A null property value means clear; any other value means set.
                Object value = conditional.property.getValue();
                AnalyticsEngine engine = binder.engine;
                AppInfo appInfo = (AppInfo) payload;
                if (value == null) {
                    engine.clearConditionalProperty(conditional, appInfo);
                } else {
                    engine.setConditionalProperty(conditional, appInfo);
                }
                break;
            }
            case 13: {
                // Runs the event through the EES engine, when one is loaded, before logging it.
                AnalyticsEvent data = (AnalyticsEvent) first;
                AppInfo app = (AppInfo) payload;
                EngineBinder binder = (EngineBinder) second;
                AnalyticsEngine engine = binder.engine;
                // _cmp events whose _cis source is one of the two referrer strings are logged as
                // filtered and renamed to _cmpx, keeping the same params, origin and timestamp.
                if ("_cmp".equals(data.name)) {
                    EventParams p = data.params;
                    if (p != null) {
                        BaseBundle extras = p.bundle;
                        // Empty params skip the source lookup, so the event keeps its name.
                        if (extras.size() != 0) {
                            String source = extras.getString("_cis");
                            if ("referrer broadcast".equals(source) || "referrer API".equals(source)) {
                                AnalyticsLog w = engine.log();
                                String eventToString = data.toString();
                                w.verbose.logValue(eventToString, "Event has been filtered ");
                                data = new AnalyticsEvent(
                                        "_cmpx",
                                        p,
                                        data.origin,
                                        data.timestamp);
                            }
                        }
                    }
                }
                String eventName = data.name;
                // While this flag reads false, the event bypasses EES if the app id is empty or
                // the stored config is missing or q() returns 0. When the flag reads true, this
                // gate is skipped and only the engine lookup below decides.
                if (!(Boolean) FeatureFlags.EES_CHECK_DISABLED.get(null)) {
                    ConfigStore configStore = engine.configStore;
                    AnalyticsEngine.checkInitialized(configStore);
                    String appId = app.appId;
                    if (TextUtils.isEmpty(appId)) {
                        binder.dispatchEvent(data, app);
                        return;
                    }
                    U0_2 eesConfig = configStore.eesConfigs.get(appId);
                    if (eesConfig == null || eesConfig.q() == 0) {
                        binder.dispatchEvent(data, app);
                        return;
                    }
                    engine.log().debug.logValue(appId, "EES config found for");
                }
                ConfigStore eesStore = engine.configStore;
                AnalyticsUtils helper = engine.utils;
                AnalyticsEngine.checkInitialized(eesStore);
                String appId = app.appId;
                com.google.android.gms.internal.measurement.E_2 eesRes = null;
                // An empty app id leaves eesRes null, so the event is dispatched unchanged with
                // the not-loaded log.
                if (!TextUtils.isEmpty(appId)) {
                    eesRes = eesStore.eesEngines.lookup(appId);
                }
                if (eesRes != null) {
                    boolean eesMatched = false;
                    try {
                        AnalyticsEngine.checkInitialized(helper);
                        // The params become a map, and the name is translated through the alias
                        // tables, falling back to the original name when no alias is returned.
                        HashMap params = AnalyticsUtils.bundleToMap(data.params.toBundle(), true);
                        String eesEventName = Z1_2.U(eventName, EventNameAliases.SOURCE_NAMES, EventNameAliases.TARGET_NAMES);
                        if (eesEventName == null) {
                            eesEventName = eventName;
                        }
                        // Only a true result counts as applied; an exception leaves eesMatched
                        // false, so the event is dispatched unchanged after the error log.
                        eesMatched = eesRes.b(new com.google.android.gms.internal.measurement.b_2(
                                eesEventName,
                                data.timestamp,
                                params));
                    } catch (com.google.android.gms.internal.measurement.Q_2 e) {
                        engine.log().error.logValues(app.appId, "EES error. appId, eventName", eventName);
                    }
                    if (!eesMatched) {
                        engine.log().debug.logValue(eventName, "EES was not applied to event");
                        binder.dispatchEvent(data, app);
                        return;
                    }
                    EventEditState edit = eesRes.c;
                    // An event counts as edited when its current state differs from the original
                    // by equals. The edited event is rebuilt from the current state; otherwise the
                    // input event, possibly renamed to _cmpx, is sent.
                    boolean edited = !edit.current.equals(edit.original);
                    EventEditState result = eesRes.c;
                    if (edited) {
                        engine.log().debug.logValue(eventName, "EES edited event");
                        AnalyticsEngine.checkInitialized(helper);
                        data = AnalyticsUtils.toEvent(result.current);
                    }
                    binder.dispatchEvent(data, app);
                    // Each event created by EES is dispatched after the main one, in list order,
                    // with the same AppInfo.
                    if (!eesRes.c.createdEvents.isEmpty()) {
                        for (com.google.android.gms.internal.measurement.b_2 createdEvent
                                : result.createdEvents) {
                            AnalyticsLog log = engine.log();
                            String rawName = createdEvent.a;
                            log.debug.logValue(rawName, "EES logging created event");
                            AnalyticsEngine.checkInitialized(helper);
                            binder.dispatchEvent(AnalyticsUtils.toEvent(createdEvent), app);
                        }
                    }
                    return;
                }
                engine.log().debug.logValue(app.appId, "EES not loaded for");
                binder.dispatchEvent(data, app);
                return;
            }
            case 14: {
                EngineBinder binder = (EngineBinder) second;
                binder.engine.checkReady();
                AnalyticsEvent event = (AnalyticsEvent) first;
                // payload is the String given to processEvent alongside the event.
                binder.engine.processEvent(event, (String) payload);
                break;
            }
            case 15: {
                EngineBinder binder = (EngineBinder) second;
                binder.engine.checkReady();
                UserProperty property = (UserProperty) first;
                Object value = property.getValue();
                AnalyticsEngine engine = binder.engine;
                AppInfo appInfo = (AppInfo) payload;
                // As in kind 12, a null value clears the property by name and any other value sets
                // it.
                if (value == null) {
                    engine.clearUserProperty(property.name, appInfo);
                } else {
                    engine.setUserProperty(property, appInfo);
                }
                break;
            }
            case 16: {
                ServiceBridge bridge = (ServiceBridge) first;
                AppInfo appInfo = (AppInfo) payload;
                UploadStatus status = (UploadStatus) second;
                MeasurementService service = bridge.service;
                // With no bound service the status is dropped and an error is logged. A
                // RemoteException is logged with the row id, and markServiceUsed runs only after a
                // successful call.
                if (service == null) {
                    AnalyticsLog w = bridge.runtime.log;
                    AnalyticsRuntime.requireInitialized(w);
                    w.error.log("[sgtm] Discarding data. Failed to update batch upload status.");
                } else {
                    try {
                        service.updateUploadStatus(appInfo, status);
                        bridge.markServiceUsed();
                    } catch (RemoteException e) {
                        AnalyticsLog w = bridge.runtime.log;
                        AnalyticsRuntime.requireInitialized(w);
                        Long rowId = status.rowId;
                        w.error.logValues(rowId, "[sgtm] Failed to update batch upload status, rowId, exception", e);
                    }
                }
                break;
            }
            case 17: {
                // Fetches the app instance id and wakes whoever waits on the reference.
                AtomicReference<String> appInstanceIdRef = (AtomicReference<String>) first;
                // Runs under the reference's monitor so that the notify in finally is allowed; a
                // waiting thread must hold the same monitor. notify wakes one waiter whatever the
                // outcome, including denied consent or no service.
                synchronized (appInstanceIdRef) {
                    try {
                        ServiceBridge bridge = (ServiceBridge) second;
                        AnalyticsRuntime runtime = bridge.runtime;
                        PersistedState persisted = runtime.persistedState;
                        AnalyticsRuntime.requirePresent(persisted);
                        // Without analytics storage consent the id is cleared in the recorder, in
                        // the persisted state and in the reference.
                        if (persisted.consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            MeasurementService service = bridge.service;
                            if (service == null) {
                                AnalyticsLog errLog = runtime.log;
                                AnalyticsRuntime.requireInitialized(errLog);
                                errLog.error.log("Failed to get app instance id");
                            } else {
                                AppInfo app = (AppInfo) payload;
                                Z1_2.l(app);
                                appInstanceIdRef.set(service.getAppInstanceId(app));
                                String computedValue = appInstanceIdRef.get();
                                // A null id from the service stays in the reference but is not
                                // copied to the recorder or the persisted state.
                                if (computedValue != null) {
                                    EventRecorder recorder = bridge.runtime.eventRecorder;
                                    AnalyticsRuntime.requireActive(recorder);
                                    recorder.instanceIdRef.set(computedValue);
                                    persisted.instanceId.write(computedValue);
                                }
                                bridge.markServiceUsed();
                            }
                        } else {
                            AnalyticsLog svcLog = runtime.log;
                            AnalyticsRuntime.requireInitialized(svcLog);
                            svcLog.info.log("Analytics storage consent denied; will not get app instance id");
                            EventRecorder recorder = bridge.runtime.eventRecorder;
                            AnalyticsRuntime.requireActive(recorder);
                            recorder.instanceIdRef.set(null);
                            persisted.instanceId.write(null);
                            appInstanceIdRef.set(null);
                        }
                    } catch (RemoteException e3) {
                        AnalyticsLog errLog2 = ((ServiceBridge) second).runtime.log;
                        AnalyticsRuntime.requireInitialized(errLog2);
                        errLog2.error.logValue(e3, "Failed to get app instance id");
                    } finally {
                        appInstanceIdRef.notify();
                    }
                }
                break;
            }
            case 18: {
                // Fetches the app instance id and always hands the result to the receiver.
                ServiceBridge bridge = (ServiceBridge) second;
                com.google.android.gms.internal.measurement.O_2 receiver =
                        (com.google.android.gms.internal.measurement.O_2) payload;
                // Starts as null, so the receiver gets null when consent is denied, the service is
                // missing, the service returns null, or a RemoteException occurs.
                String appInstanceId = null;
                try {
                    AnalyticsRuntime runtime = bridge.runtime;
                    PersistedState persisted = runtime.persistedState;
                    AnalyticsRuntime.requirePresent(persisted);
                    boolean granted = persisted.consentState().isGranted(ConsentType.ANALYTICS_STORAGE);
                    AnalyticsLog svcLog = runtime.log;
                    // On denial the recorder's id and the persisted id are both cleared, so
                    // neither keeps an id obtained under earlier consent.
                    if (!granted) {
                        AnalyticsRuntime.requireInitialized(svcLog);
                        svcLog.info.log("Analytics storage consent denied; will not get app instance id");
                        EventRecorder recorder = runtime.eventRecorder;
                        AnalyticsRuntime.requireActive(recorder);
                        recorder.instanceIdRef.set(null);
                        AnalyticsRuntime.requirePresent(persisted);
                        persisted.instanceId.write(null);
                    } else {
                        MeasurementService service = bridge.service;
                        if (service != null) {
                            AppInfo appInfo = (AppInfo) first;
                            Z1_2.l(appInfo);
                            appInstanceId = service.getAppInstanceId(appInfo);
                            // Only a non-null id is copied into the recorder and the persisted
                            // state; markServiceUsed runs either way once the call returns.
                            if (appInstanceId != null) {
                                EventRecorder recorder = runtime.eventRecorder;
                                AnalyticsRuntime.requireActive(recorder);
                                recorder.instanceIdRef.set(appInstanceId);
                                AnalyticsRuntime.requirePresent(persisted);
                                persisted.instanceId.write(appInstanceId);
                            }
                            bridge.markServiceUsed();
                        } else {
                            AnalyticsRuntime.requireInitialized(svcLog);
                            svcLog.error.log("Failed to get app instance id");
                        }
                    }
                } catch (RemoteException e2) {
                    AnalyticsLog errLog = ((ServiceBridge) second).runtime.log;
                    AnalyticsRuntime.requireInitialized(errLog);
                    errLog.error.logValue(e2, "Failed to get app instance id");
                } finally {
                    // The finally block delivers the id exactly once, even after a
                    // RemoteException; other exceptions still pass through it before propagating.
                    AnalyticsUtils utils = bridge.runtime.utils;
                    AnalyticsRuntime.requirePresent(utils);
                    utils.deliverString(appInstanceId, receiver);
                }
                break;
            }
            default: {
                // Logs that the upload request was processed, then casts a field of the target to
                // JobHost and tells it to finish the given JobParameters.
                d2_2 target = (d2_2) first;
                AnalyticsLog jobLog = (AnalyticsLog) payload;
                JobParameters parameters = (JobParameters) second;
                jobLog.debug.log("AppMeasurementJobService processed last upload request.");
                ((JobHost) target.y).finishJob(parameters);
                break;
            }
        }
    }

    /**
     * Applies the loaded typeface only if the target is still reachable and still waiting for a
     * font; a collected reference or a cleared fontPending flag discards it.
     */
    private void applyTypeface() {
        FontTarget target = (FontTarget) ((WeakReference) first).get();
        if (target == null) {
            return;
        }
        Typeface typeface = (Typeface) payload;
        if (target.fontPending) {
            target.textView.setTypeface(typeface);
            target.typeface = typeface;
        }
    }

    /**
     * Forwards the typeface to the holder's callback; a null callback makes this do nothing.
     */
    private void notifyFontLoaded() {
        FontCallbackHolder holder = (FontCallbackHolder) first;
        Typeface typeface = (Typeface) payload;
        FontCallback callback = (FontCallback) holder.callback;
        if (callback != null) {
            callback.onTypefaceLoaded(typeface);
        }
    }

    /**
     * Calls the callable on the current thread, then posts a kind-2 task to the Handler, so the
     * consumer receives the result on the Handler's thread. Any exception from call() leads to the
     * same post.
     */
    private void runCallableOnHandler() {
        Object result = null;
        try {
            result = ((Callable) first).call();
        } catch (Exception e) {
            // A failed call delivers null.
        }
        // The follow-up task stores this instance in second, which kind 2 never reads; the
        // consumer goes into first and the result into payload.
        ValueConsumer consumer = (ValueConsumer) payload;
        ((Handler) second).post(new ServiceTask(this, consumer, result, 2));
    }

    /**
     * Reports a FAILED outcome for a consume request without calling runConsume: it logs the
     * outcome with the codes 24 and 4, then passes it with the request's purchase token to the
     * listener.
     */
    private void sendBillingResult() {
        BillingCore connection = (BillingCore) first;
        io.flutter.plugins.inapppurchase.d_2 listener = (io.flutter.plugins.inapppurchase.d_2) payload;
        ConsumeRequest request = (ConsumeRequest) second;
        BillingOutcome result = BillingResults.FAILED;
        connection.logFailure(24, 4, result);
        listener.f(result, request.getPurchaseToken());
    }
}
