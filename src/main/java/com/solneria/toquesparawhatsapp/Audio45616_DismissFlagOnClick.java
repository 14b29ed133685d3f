/*
 * Dialog button listener that clears showingTrackInfo, the flag Audio45616_TrackInfoCallback and
 * Audio45616_TrackInfoFallback set just before showing the track-info dialog.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button; which is ignored.
 */
final class Audio45616_DismissFlagOnClick implements DialogInterface.OnClickListener {
    Audio45616 audio;

    Audio45616_DismissFlagOnClick(Audio45616 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
