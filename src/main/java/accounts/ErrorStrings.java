/*
 * Turns a connection error code into a message that starts with the app's label, read from the
 * package manager on each call; codes 1, 2, 3 and 18 have their own texts.
 */
package accounts;

import android.content.Context;

/** Plain English messages for connection error codes, naming the app that shows them. */
public final class ErrorStrings {
    private ErrorStrings() {
    }

    public static String messageFor(Context context, int code) {
        CharSequence app = context.getApplicationInfo().loadLabel(context.getPackageManager());
        switch (code) {
            case 1:
                return app + " needs the services app, which is not installed.";
            case 2:
                return app + " needs an update of the services app.";
            case 3:
                return app + " needs the services app to be enabled.";
            case 18:
                return "The services app is being updated.";
            default:
                // Every other code falls back here; for example, 7 gives the label followed by
                // "can't use the services app (error 7)."
                return app + " can't use the services app (error " + code + ").";
        }
    }
}
