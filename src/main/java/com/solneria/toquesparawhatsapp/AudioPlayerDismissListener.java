/*
 * Clears showingTrackInfo on the owning Audio45611 when any button of the track info dialog is
 * clicked; which button it was is ignored.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Listener for Audio45611 track info dialog buttons.
 */
final class AudioPlayerDismissListener implements DialogInterface.OnClickListener {

    final Audio45611 activity;

    AudioPlayerDismissListener(final Audio45611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
