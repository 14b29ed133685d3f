/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained. It clears
 * neither the pending item nor the loader.
 */
package com.solneria.toquesparawhatsapp;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
  Audio45614 audio;
  
  TrackInfoErrorNotifier(Audio45614 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    audio.removeDialog(3);
    // The track info fields are left unchanged.
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
