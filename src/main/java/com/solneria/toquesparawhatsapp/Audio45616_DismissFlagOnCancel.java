/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag the track-info callbacks
 * set before showing that dialog.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

final class Audio45616_DismissFlagOnCancel implements DialogInterface.OnCancelListener {
    Audio45616 audio;

    Audio45616_DismissFlagOnCancel(Audio45616 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
