package com.solneria.toquesparawhatsapp;

import android.widget.Toast;

/**
 * Reports that the Audio45622 track info could not be got: dialog 3 is removed, then a toast is
 * shown. The track info fields are left untouched.
 */
final class NullTrackPostRunnable implements Runnable {
    final Audio45622 activity;

    NullTrackPostRunnable(Audio45622 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
