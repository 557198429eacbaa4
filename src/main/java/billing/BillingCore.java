package billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import io.flutter.plugins.inapppurchase.a;
import io.flutter.plugins.inapppurchase.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client. It binds the store's billing service as an app does and sends it calls as
 * binder transactions; failures and time-outs are logged and answered to the caller's listener.
 */
public class BillingCore {

    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    // Transaction codes of the store's billing service.
    public static final int CALL_QUERY_PURCHASES = IBinder.FIRST_CALL_TRANSACTION;
    public static final int CALL_CONSUME = IBinder.FIRST_CALL_TRANSACTION + 1;
    // Request numbers used in logged events.
    static final int REQUEST_CONSUME = 4;
    static final int REQUEST_QUERY = 7;
    static final int REQUEST_DIRECT = 2;
    static final int REQUEST_PENDING = 14;
    static final int REQUEST_QUEUED = 15;

    /** Hears purchase updates; the app hands it in. */
    public interface PurchasesListener {
        void onPurchasesUpdated(BillingOutcome outcome, List<String> purchaseTokens);
    }

    /** Holds the listener that purchase updates go to. */
    public static final class BroadcastManager {
        public final PurchasesListener purchasesListener;

        BroadcastManager(PurchasesListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }
    }

    public final BroadcastManager broadcastManager;
    public final BillingEventLogger logger = new BillingEventLogger();
    private final Context context;
    private boolean bound;
    private IBinder store;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            store = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            store = null;
        }
    };

    public BillingCore(Context context, PurchasesListener purchasesListener) {
        this.context = context.getApplicationContext();
        this.broadcastManager = new BroadcastManager(purchasesListener);
    }

    /** Binds the store's billing service; false when the store is not installed. */
    public boolean connect() {
        Intent intent = new Intent(BILLING_ACTION).setPackage(STORE_PACKAGE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return false;
        }
        ServiceInfo info = services.get(0).serviceInfo;
        intent.setComponent(new ComponentName(info.packageName, info.name));
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    /** Asks the store for the purchases of the request's product type. */
    public void runQuery(QueryRequest request, a listener) {
        List<String> tokens = new ArrayList<>();
        BillingOutcome outcome;
        try {
            Parcel reply = call(CALL_QUERY_PURCHASES, request.productType);
            outcome = BillingResults.create(reply.readInt(), reply.readString());
            reply.readStringList(tokens);
            reply.recycle();
        } catch (RemoteException e) {
            outcome = unreachable();
            logFailure(24, REQUEST_QUERY, outcome);
        }
        listener.a(outcome, tokens);
    }

    /** Asks the store to consume the token; the listener gets the store's answer. */
    public void runConsume(ConsumeRequest request, d_2 listener) {
        try {
            Parcel reply = call(CALL_CONSUME, request.getPurchaseToken());
            BillingOutcome outcome = BillingResults.create(reply.readInt(), reply.readString());
            reply.recycle();
            listener.f(outcome, request.getPurchaseToken());
        } catch (RemoteException e) {
            runConsumeFallback(request, listener);
        }
    }

    /** Answers a consume that could not be sent to the store with the reason why. */
    public void runConsumeFallback(ConsumeRequest request, d_2 listener) {
        BillingOutcome outcome = unreachable();
        logFailure(24, REQUEST_CONSUME, outcome);
        listener.f(outcome, request.getPurchaseToken());
    }

    public void logFailure(int event, int request, BillingOutcome outcome) {
        logger.logResult(event, request, outcome);
    }

    /** Fails a request sent to the store: logged, then the listener gets the outcome and value. */
    public void failRequest(d_2 listener, BillingOutcome outcome, int event, Object value) {
        logFailure(event, REQUEST_DIRECT, outcome);
        listener.g(outcome, value);
    }

    /** Fails a request that was waiting for the store's answer. */
    public void failPendingRequest(d_2 listener, BillingOutcome outcome, int event, Object value) {
        logFailure(event, REQUEST_PENDING, outcome);
        listener.e(outcome, value);
    }

    /** Fails a request still queued until the client connects. */
    public void failQueuedRequest(d_2 listener, BillingOutcome outcome, int event, Object value) {
        logFailure(event, REQUEST_QUEUED, outcome);
        listener.e(outcome, value);
    }

    /** Sends one call with a string argument to the store and returns its reply. */
    private Parcel call(int code, String argument) throws RemoteException {
        if (store == null) {
            throw new RemoteException("Not connected");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(argument);
            if (!store.transact(code, data, reply, 0)) {
                throw new RemoteException("The store did not take call " + code);
            }
        } catch (RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** Why a call could not reach the store. */
    private BillingOutcome unreachable() {
        if (!bound) {
            return BillingResults.unavailable;
        }
        return store == null ? BillingResults.disconnected : BillingResults.FAILED;
    }
}
