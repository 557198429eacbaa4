package components;

import android.os.Bundle;

/** A part that follows its host's lifecycle. */
public abstract class Component {
    /** Restores the state saved under this component's key; null when there is none. */
    public abstract void restoreState(Bundle state);

    public abstract void stop();
}
