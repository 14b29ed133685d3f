/*
 * Scrolls the given ScrollView to the owner's saved trackInfoScrollY with x fixed at 0, reading
 * the value when run rather than when built.
 */
package com.solneria.toquesparawhatsapp;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the ScrollView to a saved position.
 */
final class AudioPlayerScrollRunnable implements Runnable {

    final Audio45611 activity;
    final ScrollView scrollView;

    AudioPlayerScrollRunnable(final Audio45611 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
