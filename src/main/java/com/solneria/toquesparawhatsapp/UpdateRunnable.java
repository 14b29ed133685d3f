package com.solneria.toquesparawhatsapp;

/**
 * Updates the seek bar and the time text from the service position; -1 shows "0:00".
 */
final class UpdateRunnable implements Runnable {
    final Audio45622 activity;

    UpdateRunnable(Audio45622 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getCurrentPosition();
            activity.seekBar.setProgress(position);
            if (position != -1) {
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.setCurrentTime("0:00");
            }
            // Re-posted after 1000 ms only while playing, so pausing stops the updates.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.updateRunnable, 1000);
            }
        }
    }
}
