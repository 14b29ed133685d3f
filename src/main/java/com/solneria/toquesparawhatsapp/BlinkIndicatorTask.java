package com.solneria.toquesparawhatsapp;

/**
 * Each run flips currentTimeView between 0 (VISIBLE) and 4 (INVISIBLE). INVISIBLE keeps the view's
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
        audio.currentTimeView.setVisibility(0);
      } else {
        audio.currentTimeView.setVisibility(4);
      } 
      audio.currentTimeHidden = !audio.currentTimeHidden;
    } 
  }
}
