package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.O_2;
import com.google.android.gms.internal.measurement.Z1_2;
import com.google.android.gms.internal.measurement.b_2;

import java.util.HashMap;
import java.util.Map;

import base.RuntimeComponent;

/** Checks and conversions the client needs, and answers to result receivers. */
public final class AnalyticsUtils extends RuntimeComponent {
    private long triggerMode;

    public AnalyticsUtils(AnalyticsRuntime runtime) {
        super(runtime);
    }

    /** Trigger URIs are fetched (mode 1) on API 33 and up, where the platform supplies them. */
    public void setUpUtils() {
        triggerMode = Build.VERSION.SDK_INT >= 33 ? 1L : 0L;
    }

    public long triggerMode() {
        return triggerMode;
    }

    public boolean isDebugApp(String packageName, String debugApp) {
        return !TextUtils.isEmpty(debugApp) && debugApp.equals(packageName);
    }

    public boolean hasPermission(String permission) {
        return runtime.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app declares the measurement receiver, enabled. */
    public static boolean isReceiverEnabled(Context context) {
        try {
            return context.getPackageManager().getReceiverInfo(component(context, "AppMeasurementReceiver"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(component(context, "AppMeasurementService"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static ComponentName component(Context context, String name) {
        return new ComponentName(context, "com.google.android.gms.measurement." + name);
    }

    /** Compares the GMP ids if both are known, else the AdMob ids; an id never stored is no change. */
    public boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        if (!TextUtils.isEmpty(gmpAppId) && !TextUtils.isEmpty(storedGmpAppId)) {
            return !gmpAppId.equals(storedGmpAppId);
        }
        return !TextUtils.isEmpty(admobAppId) && !TextUtils.isEmpty(storedAdmobAppId)
                && !admobAppId.equals(storedAdmobAppId);
    }

    public void deliverString(String value, O_2 receiver) {
        Bundle result = new Bundle();
        result.putString("r", value);
        reply(receiver, result);
    }

    public void replyLong(O_2 receiver, Long value) {
        Bundle result = new Bundle();
        result.putLong("r", value);
        reply(receiver, result);
    }

    private void reply(O_2 receiver, Bundle result) {
        try {
            receiver.t(result);
        } catch (RemoteException e) {
            runtime.log.error.logValue(e, "Error returning result to receiver");
        }
    }

    /** Each key of the bundle to its value; with nested true, inner bundles become maps too. */
    public static HashMap bundleToMap(Bundle bundle, boolean nested) {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, nested && value instanceof Bundle ? bundleToMap((Bundle) value, true) : value);
        }
        return map;
    }

    /** An app event from the event-editing engine's form. */
    public static AnalyticsEvent toEvent(b_2 event) {
        // The rules' name maps back to the engine's short name; a name without an alias stays.
        String name = Z1_2.U(event.a, EventNameAliases.TARGET_NAMES, EventNameAliases.SOURCE_NAMES);
        return new AnalyticsEvent(name == null ? event.a : name, new EventParams(mapToBundle(event.c)), "app",
                event.b);
    }

    // Numbers, flags and parcelable arrays keep their type, inner maps become bundles, anything else
    // becomes text.
    private static Bundle mapToBundle(Map<?, ?> map) {
        Bundle bundle = new Bundle();
        map.forEach((key, value) -> {
            if (value instanceof Long) {
                bundle.putLong((String) key, (Long) value);
            } else if (value instanceof Integer) {
                bundle.putInt((String) key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble((String) key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) key, (Boolean) value);
            } else if (value instanceof Parcelable[]) {
                bundle.putParcelableArray((String) key, (Parcelable[]) value);
            } else if (value instanceof Map) {
                bundle.putBundle((String) key, mapToBundle((Map<?, ?>) value));
            } else if (value != null) {
                bundle.putString((String) key, value.toString());
            }
        });
        return bundle;
    }
}
