package analytics;

/** Marks an object that the app installs to see events before they are logged. */
public interface EventInterceptor {
}
