/*
 * Shows the track info dialog for an item using only its own title and description. It removes the
 * prepare dialog, clears the pending item and scroll position, blanks artist, album, year and
 * stream text, clears the loader, and sets showingTrackInfo before showDialog.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Runnable that shows track info dialog.
 */
final class AudioPlaylistShowInfoRunnable implements Runnable {

    final Audio45612 activity;
    final AudioItem item;

    AudioPlaylistShowInfoRunnable(final Audio45612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio45612.DIALOG_PREPARE_TRACK_INFO);
        Audio45612.clearPendingTrackInfoItem(activity);
        Audio45612.resetTrackInfoScrollY(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        Audio45612.clearTrackInfoLoader(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio45612.DIALOG_TRACK_INFO);
    }
}
