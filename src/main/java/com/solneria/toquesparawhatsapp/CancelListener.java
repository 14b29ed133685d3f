package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the Audio45622 track info dialog is cancelled, for example with the
 * back key.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio45622 activity;

    CancelListener(Audio45622 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
