package menu;

import listeners.ModeListener;

/** The menu behind an overflow button; its mode listener hears of popups first. */
public final class MenuModel {
    public final ModeListener modeListener;

    public MenuModel(ModeListener modeListener) {
        this.modeListener = modeListener;
    }
}
