package com.solneria.toquesparawhatsapp;

import android.view.View;

/**
 * Each run flips currentTimeView between VISIBLE and INVISIBLE. INVISIBLE keeps the view's
 * space, so the layout does not shift. The task does not re-post itself.
 */
final class BlinkIndicatorTask implements Runnable {
  Audio45616 audio;
  
  BlinkIndicatorTask(Audio45616 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (audio.currentTimeView != null) {
      if (audio.currentTimeHidden) {
        audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        audio.currentTimeView.setVisibility(View.INVISIBLE);
      } 
      audio.currentTimeHidden = !audio.currentTimeHidden;
    } 
  }
}
