/*
 * Fills the track-info fields for a local item from a retriever result and opens the track-info
 * dialog. It removes the progress dialog, clears the pending item and loader, takes title and
 * description from the item, and takes artist, album and year from the result when there is one.
 */
package com.solneria.toquesparawhatsapp;

final class MetadataResultListener implements TrackInfoListener {
    final Audio45611 audioActivity;
    final AudioItem item;

    MetadataResultListener(Audio45611 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataResult(TrackInfo metadata) {
        this.audioActivity.removeDialog(Audio45611.DIALOG_GETTING_TRACK_INFO);
        Audio45611.clearPendingTrackInfoItem(this.audioActivity);
        this.audioActivity.trackInfoTitle = this.item.getTitle();
        // A null result blanks all three fields; otherwise each is copied as returned.
        if (metadata != null) {
            this.audioActivity.trackInfoArtist = metadata.getArtist();
            this.audioActivity.trackInfoAlbum = metadata.getAlbum();
            this.audioActivity.trackInfoYear = metadata.getYear();
        } else {
            this.audioActivity.trackInfoArtist = "";
            this.audioActivity.trackInfoAlbum = "";
            this.audioActivity.trackInfoYear = "";
        }
        // Local tracks have no server summary, so it is always blanked here.
        this.audioActivity.trackInfoShoutcast = "";
        this.audioActivity.trackInfoDescription = this.item.getDescription();
        Audio45611.clearTrackInfoLoader(this.audioActivity);
        this.audioActivity.showingTrackInfo = true;
        Audio45611.resetTrackInfoScrollY(this.audioActivity);
        this.audioActivity.showDialog(Audio45611.DIALOG_TRACK_INFO);
    }
}
