package com.solneria.toquesparawhatsapp;

/**
 * Same flow as TrackInfoCallback but for Audio45616: the progress dialog is removed, fields are filled,
 * then the track-info dialog is shown.
 */
final class Audio45616_TrackInfoCallback implements TrackInfoListener {
    Audio45616 audio;

    AudioItem item;

    Audio45616_TrackInfoCallback(Audio45616 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(TrackInfo info) {

        audio.removeDialog(Audio45616.DIALOG_PROGRESS);
        Audio45616.clearPendingTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // Null info gives empty artist, album and year, never null.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // No stream metadata exists on this path, so the shoutcast text is blank.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio45616.clearTrackInfoLoader(audio);
        // Audio45616_DismissFlagOnCancel and Audio45616_DismissFlagOnClick reset this flag.
        audio.showingTrackInfo = true;
        Audio45616.resetTrackInfoScrollY(audio);
        audio.showDialog(Audio45616.DIALOG_TRACK_INFO);
    }
}
