// Stand-in for the services app's messenger peer (the service that the messaging client binds):
// it answers each request to its replyTo with the same request id and keeps what it received.
package com.google.android.gms.stand_in;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class MessengerPeerService {
    /** Copies of the requests received, in order. */
    public final List<Message> received = new ArrayList<>();
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::answer));

    private boolean answer(Message request) {
        received.add(Message.obtain(request));
        try {
            request.replyTo.send(Message.obtain(null, request.what, request.arg1, 0));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
