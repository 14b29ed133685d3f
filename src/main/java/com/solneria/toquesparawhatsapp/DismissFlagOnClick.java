/*
 * Clears Audio45614.trackInfoShowing on a click of any dialog button, whichever button it is; it
 * pairs with DismissFlagOnCancel.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

final class DismissFlagOnClick implements DialogInterface.OnClickListener {
  Audio45614 audio;
  
  DismissFlagOnClick(Audio45614 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
    audio.trackInfoShowing = false;
  }
}
