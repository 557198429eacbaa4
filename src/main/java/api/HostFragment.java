package api;

import android.app.Activity;
import android.content.Intent;

/** The part of an activity that starts resolutions; their results come back to that activity. */
public final class HostFragment {
    public final Activity activity;

    public HostFragment(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
