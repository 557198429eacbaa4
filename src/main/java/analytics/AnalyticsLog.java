package analytics;

import android.util.Log;

import base.RuntimeComponent;

/** The runtime's log, one channel per level; warn and notice are the warning and info channels. */
public final class AnalyticsLog extends RuntimeComponent {
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel warn = warning;
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel notice = info;
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);

    public AnalyticsLog(AnalyticsRuntime runtime) {
        super(runtime);
    }
}
