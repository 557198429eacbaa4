package messaging;

import android.content.Intent;

/** A message received from the services app, as the Intent that delivered it. */
public final class MessageEnvelope {
    public final Intent intent;

    public MessageEnvelope(Intent intent) {
        this.intent = intent;
    }
}
