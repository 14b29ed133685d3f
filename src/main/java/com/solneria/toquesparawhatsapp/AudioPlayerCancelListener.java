package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Dialog cancel listener for Audio45611 track info dialog.
 * Clears the track info flag when the dialog is cancelled.
 */
final class AudioPlayerCancelListener implements DialogInterface.OnCancelListener {

    final Audio45611 activity;

    AudioPlayerCancelListener(final Audio45611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancel clears the flag just as a button click does, so it ends false however the dialog
        // closes.
        activity.showingTrackInfo = false;
    }
}
