/*
 * Scrolls the ScrollView to x 0 and the y offset in Audio45614.trackInfoScrollY, read when the
 * task runs.
 */
package com.solneria.toquesparawhatsapp;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
  Audio45614 audio;
  
  ScrollView view;
  
  ScrollToPositionTask(Audio45614 audio, ScrollView view) {
    this.audio = audio;
    this.view = view;
  }
  
  @Override
  public final void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
  }
}
