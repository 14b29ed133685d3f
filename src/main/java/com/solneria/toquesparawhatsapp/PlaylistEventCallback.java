package com.solneria.toquesparawhatsapp;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE, and currentTimeHidden holds the
 * blink phase. INVISIBLE keeps the layout space, so surrounding views do not shift. It does not
 * re-post itself.
 */
final class PlaylistEventCallback implements Runnable {
    final Audio45622 activity;

    PlaylistEventCallback(Audio45622 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.currentTimeHidden) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.currentTimeHidden = !activity.currentTimeHidden;
        }
    }
}
