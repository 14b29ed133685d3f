/*
 * Clears Audio45614.trackInfoShowing when the dialog is cancelled, undoing the flag the track-info
 * callbacks set before showing dialog 2.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
  Audio45614 audio;
  
  DismissFlagOnCancel(Audio45614 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    audio.trackInfoShowing = false;
  }
}
