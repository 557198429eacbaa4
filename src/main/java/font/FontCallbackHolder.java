package font;

import app.dispatch.FontCallback;

/** Holds the callback waiting for a font; with no callback the loaded font is dropped. */
public final class FontCallbackHolder {
    public final FontCallback callback;

    public FontCallbackHolder(FontCallback callback) {
        this.callback = callback;
    }
}
