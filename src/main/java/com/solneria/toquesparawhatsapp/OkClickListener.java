/*
 * Clears the Audio45622 showingTrackInfo flag when the track info dialog's button is clicked, just
 * as CancelListener does when that dialog is cancelled.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Listener for the Audio45622 track info dialog's button.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio45622 activity;

    OkClickListener(Audio45622 activity) {
        this.activity = activity;
    }

    /**
     * The which argument is ignored, so any button of the dialog clears the flag.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
