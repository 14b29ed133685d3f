package com.solneria.toquesparawhatsapp;

import android.widget.Toast;

/**
 * Runnable that handles error when loading track info fails.
 */
final class AudioPlayerTrackInfoErrorRunnable implements Runnable {

    final Audio45611 activity;

    AudioPlayerTrackInfoErrorRunnable(final Audio45611 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The progress dialog is removed before the toast so nothing stays open after a failed load;
        // showingTrackInfo is not changed here.
        activity.removeDialog(Audio45611.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
