package com.solneria.toquesparawhatsapp;

/**
 * Fills the Audio45622 track info from a live stream's status; artist, album and year are always
 * empty on this path.
 */
final class TrackLoadCallback implements MetadataDialogCallback {
    final Audio45622 activity;
    final AudioItem item;

    TrackLoadCallback(Audio45622 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * A null result and the shared StreamMetadata.empty() instance (compared by identity) both
     * fall back to the item title with no stream status.
     */
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio45622.clearPendingTrackInfoItem(activity);
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // A non-empty song title follows a blank line, e.g. "Radio", a blank line, then "Hits".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the line separator: status (online when the server status is
            // nonzero), current and unique listeners, peak, maximum, and bitrate.
            activity.trackInfoShoutcast = (metadata.getServerStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + separator
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio45622.clearTrackInfoLoader(activity);
        activity.showingTrackInfo = true;
        Audio45622.resetTrackInfoScrollY(activity);
        activity.showDialog(2);
    }
}
