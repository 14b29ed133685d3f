package com.solneria.toquesparawhatsapp;

/**
 * Copies the playback position into the seek bar and time text, re-posting refreshRunnable every
 * 1000 ms only while playing, so a pause ends the loop.
 */
final class ProgressUpdateRunnable implements Runnable {
    Audio45614 audio;

    ProgressUpdateRunnable(Audio45614 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {

        if (audio.audioService != null) {

            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00" rather than formatted.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio45614.setCurrentTimeText(audio, Audio45614.formatTime(position));
                }
                else {
                    audio.seekBar.setProgress(position);
                    Audio45614.setCurrentTimeText(audio, "0:00");
                }
                if (audio.audioService.isPlaying()) {
                    int delay = 1000;
                    audio.seekBar.postDelayed(audio.refreshRunnable, delay);
                }
            }
            else {
                Audio45614.updatePlayerControls();
            }
        }
    }
}
