/*
 * Turns stream metadata for one AudioItem into the text fields of Audio45612's track info dialog
 * and shows that dialog. onStreamMetadata first removes the prepare dialog and clears the pending
 * item. It then fills trackInfoTitle and trackInfoShoutcast from the metadata, or from the item
 * alone when there is none. Artist, album and year are blanked. Finally the loader is cleared,
 * showingTrackInfo is set and the scroll position is reset before showDialog.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Listener for Audio45612 metadata callbacks.
 */
final class AudioPlaylistMetadataListener implements MetadataDialogCallback {

    final Audio45612 activity;
    /**
     * The item whose title and description head the dialog, fixed when the listener is built.
     */
    final AudioItem item;

    AudioPlaylistMetadataListener(final Audio45612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(final StreamMetadata metadata) {
        // The progress dialog is removed and old info is cleared before new values are set, so clearPendingTrackInfoItem
        // cannot wipe them.
        activity.removeDialog(Audio45612.DIALOG_PREPARE_TRACK_INFO);
        Audio45612.clearPendingTrackInfoItem(activity);

        // Null and the shared empty instance both mean no metadata. The comparison is by identity,
        // so any other object takes the first branch.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            // The platform line separator joins every line of the title and the stats text.
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: title "Radio One" and song "Track A" give "Radio One", a blank line,
                // then "Track A".
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            final StringBuilder shoutcast = new StringBuilder();

            // Any nonzero server status counts as online.
            if (metadata.getServerStatus() != 0) {
                shoutcast.append(activity.getString(R.string.metadata_status_online)).append(separator);
            } else {
                shoutcast.append(activity.getString(R.string.metadata_status_offline)).append(separator);
            }

            // Each stats line is a formatted string resource; current and unique listeners share
            // one line.
            shoutcast.append(activity.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())
            ));
            shoutcast.append(separator);

            shoutcast.append(activity.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())
            ));
            shoutcast.append(separator);

            shoutcast.append(activity.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())
            ));
            shoutcast.append(separator);

            // The bitrate line gets no trailing separator, so the text ends on it.
            shoutcast.append(activity.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())
            ));

            activity.trackInfoShoutcast = shoutcast.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // The loader is cleared, showingTrackInfo set and the scroll position reset before
        // showDialog, so the dialog is built from finished state.
        Audio45612.clearTrackInfoLoader(activity);
        activity.showingTrackInfo = true;
        Audio45612.resetTrackInfoScrollY(activity);
        activity.showDialog(Audio45612.DIALOG_TRACK_INFO);
    }
}
