package base;

import analytics.AnalyticsRuntime;

/**
 * A part of the analytics runtime. It belongs to one runtime, is registered with it, and is set up
 * once; the runtime counts both, so start-up can tell whether every registered part was set up.
 */
public abstract class RuntimeComponent {
    public final AnalyticsRuntime runtime;
    public boolean initialized;

    protected RuntimeComponent(AnalyticsRuntime runtime) {
        this.runtime = runtime;
    }

    /** Counts this component among those the runtime expects to be set up. */
    public void registerComponent() {
        runtime.expectedComponents++;
    }

    /** Marks this component set up; a component is set up only once. */
    public void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        runtime.initializedComponents.incrementAndGet();
        initialized = true;
    }

    /** Throws unless called on the runtime's worker thread. */
    public void checkOnWorker() {
        runtime.scheduler.checkOnWorker();
    }

    /** Throws unless this component has been set up. */
    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
