package com.solneria.toquesparawhatsapp;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio45611 audioActivity;

    BlinkRunnable(Audio45611 activity) {
        this.audioActivity = activity;
    }

    /**
     * Each run flips currentTimeView between VISIBLE and INVISIBLE, and currentTimeHidden holds
     * the blink phase. INVISIBLE keeps the layout space, so surrounding views do not shift.
     */
    @Override
    public final void run() {
        if (this.audioActivity.currentTimeView != null) {
            if (this.audioActivity.currentTimeHidden) {
                this.audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audioActivity.currentTimeHidden = !this.audioActivity.currentTimeHidden;
        }
    }
}
