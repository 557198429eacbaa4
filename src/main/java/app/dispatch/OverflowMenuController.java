package app.dispatch;

import android.view.View;

import menu.MenuModel;

/**
 * Opens a menu's overflow popup. The open request waits in {@code pendingOpen} (a TaskRunnable of
 * kind 0) until it runs; the popup it opened is kept in {@code overflowPopup}.
 */
public final class OverflowMenuController {
    public final MenuModel menu;
    public final View menuView;
    public AnchoredPopup overflowPopup;
    public Runnable pendingOpen;

    public OverflowMenuController(MenuModel menu, View menuView) {
        this.menu = menu;
        this.menuView = menuView;
    }
}
