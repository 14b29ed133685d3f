/*
 * Once a tag lookup ends, it closes the progress dialog (id 3), drops the pending item, copies the
 * result into the activity's track info fields, clears the loader and resets the scroll position,
 * all before opening dialog 2.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Fills the Audio45622 track info from a file track's tags, then shows the track info dialog.
 */
final class TrackCallback implements TrackInfoListener {
    final Audio45622 activity;
    final AudioItem item;

    TrackCallback(Audio45622 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio45622.clearPendingTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // Only a null result gives empty strings; TrackInfo.empty(), which a failed read returns,
        // passes its null tags through as null.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // No stream status exists for file tracks.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio45622.clearTrackInfoLoader(activity);
        activity.showingTrackInfo = true;
        Audio45622.resetTrackInfoScrollY(activity);
        activity.showDialog(2);
    }
}
