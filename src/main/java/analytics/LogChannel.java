package analytics;

import android.util.Log;

/**
 * One level of the analytics log. Each line goes to logcat under the tag "FA" as the message
 * followed by its values.
 */
public final class LogChannel {
    public static final String TAG = "FA";

    private final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, TAG, message);
    }

    public void logValue(Object value, String message) {
        Log.println(priority, TAG, message + ": " + value);
    }

    public void logValues(Object value1, String message, Object value2) {
        Log.println(priority, TAG, message + ": " + value1 + ", " + value2);
    }

    public void logDetails(String message, Object value1, Object value2, Object value3) {
        Log.println(priority, TAG, message + ": " + value1 + ", " + value2 + ", " + value3);
    }
}
