/*
 * Owns the measurement SQLite file through an open helper, which creates its five tables on first
 * open, and gives the engine a writable handle plus row operations on the sGTM upload_queue. Each
 * method reaches the database through database(), so no separate open call is needed before use.
 */
package analytics;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import base.RuntimeComponent;

/** The engine's SQLite store: apps, their events and properties, and the sGTM upload queue. */
public final class AnalyticsDatabase extends RuntimeComponent {
    private final SQLiteOpenHelper helper;

    public AnalyticsDatabase(AnalyticsRuntime runtime) {
        super(runtime);
        // Schema version 1: the helper calls onCreate only when the file is new, so a table
        // changed here does not alter a database that already exists.
        helper = new SQLiteOpenHelper(runtime.context, "measurement.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE apps (app_id TEXT PRIMARY KEY, package_name TEXT,"
                        + " dma_consent TEXT, app_instance_id TEXT)");
                db.execSQL("CREATE TABLE events (app_id TEXT, name TEXT, origin TEXT, timestamp INTEGER,"
                        + " params TEXT)");
                db.execSQL("CREATE TABLE user_properties (app_id TEXT, name TEXT, value TEXT,"
                        + " PRIMARY KEY (app_id, name))");
                db.execSQL("CREATE TABLE conditional_properties (app_id TEXT, name TEXT, value TEXT,"
                        + " PRIMARY KEY (app_id, name))");
                // rowId is the integer key that deleteQueuedBatch and incrementRetryCount match
                // on, and retry_count starts at 0 for rows inserted without it.
                db.execSQL("CREATE TABLE upload_queue (rowId INTEGER PRIMARY KEY, app_id TEXT,"
                        + " measurement_batch BLOB, upload_uri TEXT, upload_headers TEXT, upload_type INTEGER,"
                        + " retry_count INTEGER DEFAULT 0, creation_timestamp INTEGER,"
                        + " associated_row_id INTEGER, last_upload_timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the only one.
            }
        };
    }

    public SQLiteDatabase database() {
        // The helper opens or creates the file on the first call and caches the handle, so
        // repeated calls share one connection.
        return helper.getWritableDatabase();
    }

    /** The batch of an upload_queue row; its callers need only its destination. */
    public QueuedBatch toQueuedBatch(String appId, long rowId, byte[] measurementBatch, String uploadUri,
            String uploadHeaders, int uploadType, int retryCount, long creationTimestamp, long associatedRowId,
            long lastUploadTimestamp) {
        return new QueuedBatch(uploadUri);
    }

    public void deleteQueuedBatch(Long rowId) {
        database().delete("upload_queue", "rowId=?", new String[]{String.valueOf(rowId)});
    }

    public void incrementRetryCount(Long rowId) {
        // The count is incremented in SQL, so it grows by one without being read first; an unknown
        // rowId updates no row.
        database().execSQL("UPDATE upload_queue SET retry_count = retry_count + 1 WHERE rowId=?",
                new Object[]{rowId});
    }
}
