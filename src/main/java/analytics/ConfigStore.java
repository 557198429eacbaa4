package analytics;

import base.RuntimeComponent;

import com.google.android.gms.internal.measurement.E_2;
import com.google.android.gms.internal.measurement.U0_2;

import java.util.HashMap;

/** The apps' event-editing configs and the editing engines built from them. */
public final class ConfigStore extends RuntimeComponent {
    /** App id to the app's event-editing config. */
    public final HashMap<String, U0_2> eesConfigs = new HashMap<>();
    public final Engines eesEngines = new Engines();

    public ConfigStore(AnalyticsRuntime runtime) {
        super(runtime);
    }

    /** One engine per config, built when an app's config is first looked up. */
    public final class Engines {
        private final HashMap<U0_2, E_2> built = new HashMap<>();

        /** The engine for the app's current config, or null when the app has none. */
        public E_2 lookup(String appId) {
            U0_2 config = eesConfigs.get(appId);
            return config == null ? null : built.computeIfAbsent(config, E_2::new);
        }
    }
}
