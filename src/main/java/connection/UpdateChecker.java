package connection;

import android.content.Context;
import android.content.pm.PackageInstaller;

/** Tells whether the services package is being installed or updated right now. */
public final class UpdateChecker {
    private UpdateChecker() {
    }

    public static boolean isUpdating(Context context) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        for (PackageInstaller.SessionInfo session : installer.getAllSessions()) {
            if (AvailabilityChecker.SERVICES_PACKAGE.equals(session.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }
}
