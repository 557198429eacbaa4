package helpers;

import analytics.EventInterceptor;
import analytics.ValueMarker;

import android.app.AlertDialog;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * One handle in four roles: a messenger over a remote binder, the callback that ends the wait for
 * the services package to come back, a (possibly named) value in a StringHelper listing, and an
 * event interceptor.
 */
public final class LinkedHandle implements EventInterceptor {
    private final Messenger messenger;
    private final AlertDialog dialog;
    public final ValueMarker marker;
    public LinkedHandle next;
    public Object value;

    /** Wraps a binder that must be a messenger. */
    public LinkedHandle(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        this.messenger = new Messenger(binder);
        this.dialog = null;
        this.marker = null;
    }

    /** Ends the updating dialog that the owner task showed. */
    public LinkedHandle(Object owner, AlertDialog dialog) {
        this.messenger = null;
        this.dialog = dialog;
        this.marker = null;
        this.value = owner;
    }

    public LinkedHandle(ValueMarker marker) {
        this.messenger = null;
        this.dialog = null;
        this.marker = marker;
    }

    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }

    /** The services package is back: the updating dialog goes away. */
    public void complete() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
