package com.solneria.toquesparawhatsapp;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time text to make it blink.
 */
final class AudioQueueBlinkRunnable implements Runnable {

    final Audio45614 activity;

    AudioQueueBlinkRunnable(final Audio45614 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a time view nothing toggles and the flag stays as is. Otherwise each run flips
        // both, producing a blink.
        if (activity.currentTimeView != null) {
            if (activity.currentTimeHidden) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.currentTimeHidden = !activity.currentTimeHidden;
        }
    }
}
