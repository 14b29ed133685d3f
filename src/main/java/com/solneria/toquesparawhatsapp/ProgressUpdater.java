package com.solneria.toquesparawhatsapp;

final class ProgressUpdater implements Runnable {
    final Audio45611 audioActivity;

    ProgressUpdater(Audio45611 activity) {
        this.audioActivity = activity;
    }

    /**
     * Stops when there is no service. Without a seek bar, it does nothing and does not
     * reschedule.
     */
    @Override
    public final void run() {
        if (this.audioActivity.audioService != null) {
            if (this.audioActivity.seekBar != null) {
                int position = this.audioActivity.audioService.getCurrentPosition();
                // A position of -1 shows "0:00". ProgressBar clamps the -1 progress to 0.
                if (position != -1) {
                    this.audioActivity.seekBar.setProgress(position);
                    Audio45611.setCurrentTimeText(this.audioActivity, Audio45611.formatTime(position));
                } else {
                    this.audioActivity.seekBar.setProgress(position);
                    Audio45611.setCurrentTimeText(this.audioActivity, "0:00");
                }
                // Keep refreshing once a second while playback is running
                if (this.audioActivity.audioService.isPlaying()) {
                    this.audioActivity.seekBar.postDelayed(this.audioActivity.progressUpdater, 1000);
                    return;
                }
                // When playback is not running, it does not repost, so updates stop until
                // something posts progressUpdater again.
                return;
            }
        }
    }
}
