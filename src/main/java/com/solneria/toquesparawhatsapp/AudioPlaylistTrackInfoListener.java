/*
 * Fills Audio45612's track info fields from a TrackInfo result for one item and shows the dialog.
 * The title and description always come from the item. Artist, album and year come from trackInfo,
 * or are blank when it is null. The stream text is always blank.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Listener for Audio45612 track info callbacks.
 */
final class AudioPlaylistTrackInfoListener implements TrackInfoListener {

    final Audio45612 activity;
    final AudioItem item;

    AudioPlaylistTrackInfoListener(final Audio45612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(final TrackInfo trackInfo) {
        // Old info is cleared before new values are set, so clearPendingTrackInfoItem cannot wipe them.
        activity.removeDialog(Audio45612.DIALOG_PREPARE_TRACK_INFO);
        Audio45612.clearPendingTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, showing only the item's title and description.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The loader is cleared and showingTrackInfo is set before showDialog, so the dialog is
        // built from finished state.
        Audio45612.clearTrackInfoLoader(activity);
        activity.showingTrackInfo = true;
        Audio45612.resetTrackInfoScrollY(activity);
        activity.showDialog(Audio45612.DIALOG_TRACK_INFO);
    }
}
