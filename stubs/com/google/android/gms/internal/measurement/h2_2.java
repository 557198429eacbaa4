// Stand-in for the services library's TCF preference listener: a change of a TCF key schedules
// the recorder's TCF refresh.
package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

import analytics.EventRecorder;

public final class h2_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** Delay before changed TCF data is read, so a burst of writes is read once. */
    static final long REFRESH_DELAY = 500L;

    private final EventRecorder recorder;

    /** Only kind 1, the TCF listener, is used. */
    public h2_2(EventRecorder recorder, int kind) {
        this.recorder = recorder;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("IABTCF_")) {
            recorder.tcfTask.schedule(REFRESH_DELAY);
        }
    }
}
