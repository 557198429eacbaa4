package app.dispatch;

import android.graphics.Typeface;

/** Told by the app when a requested font has loaded (ServiceTask kind 1). */
public interface FontCallback {
    void onTypefaceLoaded(Typeface typeface);
}
