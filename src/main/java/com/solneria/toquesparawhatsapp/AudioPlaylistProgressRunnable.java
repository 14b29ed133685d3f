/*
 * Copies the service's playback position into Audio45612's seek bar and time text. It reposts
 * refreshRunnable one second later only while the service is playing, so the updates stop on their
 * own once playback ends.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Runnable that updates seek bar and current time text every second while playing.
 */
final class AudioPlaylistProgressRunnable implements Runnable {

    final Audio45612 activity;

    AudioPlaylistProgressRunnable(final Audio45612 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getCurrentPosition();
                final String timeText;

                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    timeText = Audio45612.formatTime(position);
                    activity.updateTimeText(timeText);
                } else {
                    activity.seekBar.setProgress(position);
                    timeText = "0:00";
                    activity.updateTimeText(timeText);
                }

                if (activity.audioService.isPlaying()) {
                    // The repost goes through seekBar, so with no seek bar or no service the cycle
                    // ends.
                    activity.seekBar.postDelayed(activity.refreshRunnable, 1000L);
                }
            } else {
            }
        }
    }
}
