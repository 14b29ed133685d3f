package com.solneria.toquesparawhatsapp;

import android.widget.ScrollView;

/**
 * Scrolls the track info description to trackInfoScrollY with x at 0, reading the value at run
 * time rather than at construction.
 */
final class ScrollRunnable implements Runnable {
    final Audio45622 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio45622 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
