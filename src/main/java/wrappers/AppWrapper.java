/*
 * Answers one package-manager question about the app through the held Context: whether it runs as
 * an instant app, asked anew on each call.
 */
package wrappers;

import android.content.Context;

/** The app as the package manager describes it. */
public final class AppWrapper {
    private final Context context;

    private AppWrapper(Context context) {
        this.context = context;
    }

    public static AppWrapper forContext(Context context) {
        return new AppWrapper(context);
    }

    public boolean isInstant() {
        return context.getPackageManager().isInstantApp();
    }
}
