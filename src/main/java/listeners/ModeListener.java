package listeners;

/** Hears that a menu changes mode, e.g. before its overflow popup opens. */
public interface ModeListener {
    void onModeChanged();
}
