package analytics;

import android.net.Uri;

/** A measurement batch of upload_queue, waiting to be uploaded to an sGTM server. */
public final class QueuedBatch {
    /** The server the batch goes to: the host of its upload URI; backoff is kept per server. */
    public final String destination;

    public QueuedBatch(String uploadUri) {
        this.destination = Uri.parse(uploadUri).getHost();
    }
}
