/*
 * Clears showingTrackInfo on the owning Audio45612 when any button of the track info dialog is
 * clicked; which button it was is ignored.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener: track info.
 */
final class AudioPlaylistDismissListener implements DialogInterface.OnClickListener {

    final Audio45612 activity;

    AudioPlaylistDismissListener(final Audio45612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
