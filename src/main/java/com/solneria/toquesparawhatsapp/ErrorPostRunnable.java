package com.solneria.toquesparawhatsapp;

/**
 * Shows the Audio45622 track info with only the item's title and description, after its tags could
 * not be read; every other field is cleared.
 */
final class ErrorPostRunnable implements Runnable {
    final Audio45622 activity;
    final AudioItem item;

    ErrorPostRunnable(Audio45622 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio45622.clearPendingTrackInfoItem(activity);
        Audio45622.resetTrackInfoScrollY(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio45622.clearTrackInfoLoader(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
