package connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import accounts.ErrorStrings;
import api.HostFragment;

/** Finds how a person can fix a failed connection, and shows the dialogs for it. */
public class AvailabilityChecker {
    public static final String SERVICES_PACKAGE = "com.google.android.gms";

    /** An intent that fixes the error, or null when a person can't fix it (tag: the caller's label). */
    public Intent resolutionIntent(int code, Context context, String tag) {
        switch (code) {
            case 1:
            case 2:
            case 9:
                // Missing, outdated or invalid: the services app's store page.
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SERVICES_PACKAGE));
            case 3:
                // Disabled: the services app's settings page.
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", SERVICES_PACKAGE, null));
            default:
                return null;
        }
    }

    /** Shows the error's message with a button that starts its fix (request code 2). */
    public void showErrorDialog(Activity activity, HostFragment fragment, int code,
            DialogInterface.OnCancelListener cancelListener) {
        Intent fix = resolutionIntent(code, activity, null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(ErrorStrings.messageFor(activity, code))
                .setPositiveButton("Fix", (d, which) -> fragment.startActivityForResult(fix, 2))
                .create();
        showDialog(activity, dialog, "ServicesErrorDialog", cancelListener);
    }

    /** Shows the dialog; cancelling it reports to the listener. The tag names the dialog's window. */
    public static void showDialog(Activity activity, AlertDialog dialog, String tag,
            DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().setTitle(tag);
        dialog.show();
    }
}
