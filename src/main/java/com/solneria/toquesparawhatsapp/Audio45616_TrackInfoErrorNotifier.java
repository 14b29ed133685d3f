package com.solneria.toquesparawhatsapp;

import android.widget.Toast;

final class Audio45616_TrackInfoErrorNotifier implements Runnable {
    Audio45616 audio;

    Audio45616_TrackInfoErrorNotifier(Audio45616 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio45616.DIALOG_PROGRESS);
        // Removes the progress dialog and reports failure; the track info fields are left untouched.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
