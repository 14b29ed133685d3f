/*
 * When the dialog is cancelled while a task is pending, it cancels that task, resets the saved
 * scroll offset, clears the pending item and removes the progress dialog. With no pending task it
 * does nothing.
 */
package com.solneria.toquesparawhatsapp;

import android.content.DialogInterface;

final class Audio45616_CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    Audio45616 audio;

    Audio45616_CancelTaskOnDismiss(Audio45616 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            Audio45616.resetTrackInfoScrollY(audio);
            Audio45616.clearPendingTrackInfoItem(audio);
            audio.removeDialog(Audio45616.DIALOG_PROGRESS);
        }
    }
}
