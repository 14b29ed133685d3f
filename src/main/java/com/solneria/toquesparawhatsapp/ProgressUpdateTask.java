/*
 * Refreshes the Audio45616 seek bar and time label once per run. While playing, it re-posts
 * updateRunnable on the seek bar after 1000 ms, so a pause or stop ends the loop.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Updates the seek bar and the time text from the service position; -1 shows "0:00".
 */
final class ProgressUpdateTask implements Runnable {
  Audio45616 audio;
  
  ProgressUpdateTask(Audio45616 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        int position = audio.audioService.getCurrentPosition();
        if (position != -1) {
          audio.seekBar.setProgress(position);
          Audio45616.setCurrentTimeText(audio, Audio45616.formatTime(position));
        } else {
          // A position of -1 is still passed to the seek bar unchanged; only the label is
          // replaced.
          audio.seekBar.setProgress(position);
          Audio45616.setCurrentTimeText(audio, "0:00");
        } 
        if (audio.audioService.isPlaying())
          audio.seekBar.postDelayed(audio.updateRunnable, 1000L); 
      } 
    } 
  }
}
