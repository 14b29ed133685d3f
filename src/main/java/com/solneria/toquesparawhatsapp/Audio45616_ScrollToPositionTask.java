/*
 * Scrolls the given ScrollView to x 0 and to audio.trackInfoScrollY; the offset is read when the
 * task runs, not when it is built.
 */
package com.solneria.toquesparawhatsapp;

import android.widget.ScrollView;

final class Audio45616_ScrollToPositionTask implements Runnable {
    Audio45616 audio;

    ScrollView view;

    Audio45616_ScrollToPositionTask(Audio45616 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
