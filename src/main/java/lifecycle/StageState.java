package lifecycle;

import android.os.Bundle;

/**
 * The lifecycle stage a host has reached (0 none, 1 created, 2 started, 3 resumed, 4 stopped) and
 * its saved state, replayed onto a component added late (ServiceTask kind 9).
 */
public final class StageState {
    public final int stage;
    public final Bundle savedState;

    public StageState(int stage, Bundle savedState) {
        this.stage = stage;
        this.savedState = savedState;
    }
}
