/*
 * Shows the track-info dialog using only what the AudioItem holds. It removes the progress dialog
 * and clears the pending item and loader. The title and description come from the item, and every
 * other field is set blank. It then sets showingTrackInfo and opens the dialog.
 */
package com.solneria.toquesparawhatsapp;

final class FallbackDialogRunnable implements Runnable {
    final Audio45611 audioActivity;
    final AudioItem item;

    FallbackDialogRunnable(Audio45611 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // removeDialog discards the managed dialog instead of only hiding it, so a later show
        // builds a new one.
        this.audioActivity.removeDialog(Audio45611.DIALOG_GETTING_TRACK_INFO);
        Audio45611.clearPendingTrackInfoItem(this.audioActivity);
        // Here the scroll is reset before the fields are filled, whereas the metadata listeners
        // reset it after setting showingTrackInfo.
        Audio45611.resetTrackInfoScrollY(this.audioActivity);
        // Only the title and description come from the item, and no metadata lookup result is used
        // here.
        this.audioActivity.trackInfoTitle = this.item.getTitle();
        this.audioActivity.trackInfoArtist = "";
        this.audioActivity.trackInfoAlbum = "";
        this.audioActivity.trackInfoYear = "";
        this.audioActivity.trackInfoShoutcast = "";
        this.audioActivity.trackInfoDescription = this.item.getDescription();
        Audio45611.clearTrackInfoLoader(this.audioActivity);
        // The flag is set before showDialog, so state saved while the dialog is up records it as
        // shown.
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(Audio45611.DIALOG_TRACK_INFO);
    }
}
