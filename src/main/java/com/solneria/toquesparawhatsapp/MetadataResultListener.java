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
        this.audioActivity.removeDialog(3);
        this.audioActivity.clearTrackInfo();
        this.audioActivity.trackInfoTitle = this.item.getTitle();
        // A null result clears artist, album and year rather than keeping values from an earlier
        // track.
        if (metadata != null) {
            this.audioActivity.trackInfoArtist = metadata.getArtist();
            this.audioActivity.trackInfoAlbum = metadata.getAlbum();
            this.audioActivity.trackInfoYear = metadata.getYear();
        } else {
            this.audioActivity.trackInfoArtist = "";
            this.audioActivity.trackInfoAlbum = "";
            this.audioActivity.trackInfoYear = "";
        }
        // The stream status block is always cleared for file tracks.
        this.audioActivity.trackInfoShoutcast = "";
        this.audioActivity.trackInfoDescription = this.item.getDescription();
        this.audioActivity.refreshTrackInfoViews();
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.resetLoadingState();
        this.audioActivity.showDialog(2);
    }
}
