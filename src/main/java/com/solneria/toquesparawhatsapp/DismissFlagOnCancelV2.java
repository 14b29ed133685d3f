package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key.
 */
final class DismissFlagOnCancelV2 implements DialogInterface.OnCancelListener {
    Audio45616 audio;

    DismissFlagOnCancelV2(Audio45616 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
