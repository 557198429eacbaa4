package app.dispatch;

import android.graphics.Typeface;
import android.widget.TextView;

/** A text view waiting for a font that loads asynchronously (ServiceTask kind 0). */
public final class FontTarget {
    public final TextView textView;
    // True while the font has not yet been applied or given up on.
    public boolean fontPending = true;
    public Typeface typeface;

    public FontTarget(TextView textView) {
        this.textView = textView;
    }
}
