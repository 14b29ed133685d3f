package com.solneria.toquesparawhatsapp;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE, and loadingPending doubles as the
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
            if (activity.loadingPending) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.loadingPending = !activity.loadingPending;
        }
    }
}
