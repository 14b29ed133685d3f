package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

/**
 * Listener for the Audio45622 progress dialog's cancellation. It acts only while a lookup is
 * running. trackInfoTask is not cleared here, so a repeated cancel calls cancel(true) on it again.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio45622 activity;

    ProgressCancelListener(Audio45622 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            // Passing true allows the running lookup to be interrupted.
            activity.trackInfoTask.cancel(true);
            Audio45622.resetTrackInfoScrollY(activity);
            Audio45622.clearPendingTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
