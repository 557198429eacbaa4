package app.dispatch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup window shown as a drop-down below its anchor view. */
public final class AnchoredPopup {
    public final View anchor;
    private final PopupWindow window;

    public AnchoredPopup(View anchor, View content) {
        this.anchor = anchor;
        this.window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * Shows the popup below the anchor, shifted by the offsets only when useOffsets is set. It is
     * always focusable, so it takes key input and closes on Back or an outside touch; the last flag
     * changes nothing.
     */
    public void show(int xOffset, int yOffset, boolean useOffsets, boolean focusable) {
        window.setFocusable(true);
        if (useOffsets) {
            window.showAsDropDown(anchor, xOffset, yOffset);
        } else {
            window.showAsDropDown(anchor);
        }
    }
}
