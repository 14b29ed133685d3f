/*
 * When the track info progress dialog is cancelled, this stops the running trackInfoLoader, resets
 * the saved scroll position and the pending item, and removes the progress dialog. With no loader
 * it does nothing.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Listener for Audio45611 progress dialog cancellation.
 */
final class AudioPlayerLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio45611 activity;

    AudioPlayerLoadCancelListener(final Audio45611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            Audio45611.resetTrackInfoScrollY(activity);
            Audio45611.clearPendingTrackInfoItem(activity);
            activity.removeDialog(Audio45611.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
