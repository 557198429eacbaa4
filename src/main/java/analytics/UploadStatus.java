package analytics;

/** The client's result for an uploaded batch: 1 is success, 3 a server failure that backs off. */
public final class UploadStatus {
    public final long rowId;
    public final int status;
    /** The linked Google Signal batch, or 0 for none. */
    public final long signalRowId;

    public UploadStatus(long rowId, int status, long signalRowId) {
        this.rowId = rowId;
        this.status = status;
        this.signalRowId = signalRowId;
    }
}
