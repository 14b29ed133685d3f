package com.solneria.toquesparawhatsapp;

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
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.currentTimeHidden = !activity.currentTimeHidden;
        }
    }
}
