/*
 * When dialog 3 is cancelled while trackInfoLoader is set, it cancels the loader, resets the
 * scroll offset, clears the pending item and removes dialog 3. Otherwise it does nothing.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
  Audio45614 audio;
  
  CancelTaskOnDismiss(Audio45614 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    if (audio.trackInfoLoader != null) {
      audio.trackInfoLoader.cancel(true);
      Audio45614.resetTrackInfoScrollY(audio);
      Audio45614.clearPendingTrackInfoItem(audio);
      audio.removeDialog(3);
    } 
  }
}
