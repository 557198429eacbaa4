package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Registers receivers the way each API level requires. */
public final class ReceiverRegistrar {

    private ReceiverRegistrar() {
    }

    /**
     * From API 33 on a runtime receiver must say whether it is exported; these hear the services
     * app, so they are.
     */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
