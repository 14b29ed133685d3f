package com.solneria.toquesparawhatsapp;

/**
 * Shows the track-info dialog with only the item's title and description; the other fields are empty.
 */
final class Audio45616_TrackInfoFallback implements Runnable {
    Audio45616 audio;

    AudioItem item;

    Audio45616_TrackInfoFallback(Audio45616 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio45616.DIALOG_PROGRESS);
        Audio45616.clearPendingTrackInfoItem(audio);
        // The scroll is updated before the fields are filled, unlike Audio45616_TrackInfoCallback.
        Audio45616.resetTrackInfoScrollY(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio45616.clearTrackInfoLoader(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio45616.DIALOG_TRACK_INFO);
    }
}
