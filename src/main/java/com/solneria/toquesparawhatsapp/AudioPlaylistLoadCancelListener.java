/*
 * When the prepare dialog is cancelled, this cancels loadTask with interruption allowed, resets
 * the saved scroll position and the pending item, and removes the dialog. With no loadTask it does
 * nothing.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Cancels the pending task when the progress dialog is cancelled.
 */
final class AudioPlaylistLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio45612 activity;

    AudioPlaylistLoadCancelListener(final Audio45612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio45612.resetTrackInfoScrollY(activity);
            Audio45612.clearPendingTrackInfoItem(activity);
            activity.removeDialog(Audio45612.DIALOG_PREPARE_TRACK_INFO);
        }
    }
}
