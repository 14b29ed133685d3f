/*
 * Clears showingTrackInfo on the owning Audio45612 when the track info dialog is cancelled, for
 * example with the back key.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * DialogInterface.OnCancelListener: track info.
 */
final class AudioPlaylistCancelListener implements DialogInterface.OnCancelListener {

    final Audio45612 activity;

    AudioPlaylistCancelListener(final Audio45612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
