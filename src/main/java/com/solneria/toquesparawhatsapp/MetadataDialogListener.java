/*
 * Builds the track-info text for a stream from the metadata it receives and opens the track-info
 * dialog. It first removes the progress dialog and clears the pending item. It then writes the
 * title and a multi-line server summary, blanks artist, album and year, copies the description,
 * and clears the loader. Last, it marks the info as shown and resets the scroll.
 */
package com.solneria.toquesparawhatsapp;

final class MetadataDialogListener implements MetadataDialogCallback {
    final Audio45611 audioActivity;
    final AudioItem item;

    MetadataDialogListener(Audio45611 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        this.audioActivity.removeDialog(Audio45611.DIALOG_GETTING_TRACK_INFO);
        Audio45611.clearPendingTrackInfoItem(this.audioActivity);
        // Null and the empty instance are handled alike: the plain item title and a blank summary.
        // The empty check compares references, so only that exact instance counts.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.audioActivity.trackInfoTitle = this.item.getTitle();
            this.audioActivity.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // For example, item title "Radio" and song "Song" with separator "\n" give
                // "Radio\n\nSong", with a blank line between the two.
                this.audioActivity.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.audioActivity.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the separator: online or offline (online whenever the status is
            // non-zero), current and unique listeners, peak, maximum and bitrate, each formatted
            // from a string resource.
            this.audioActivity.trackInfoShoutcast = (metadata.getServerStatus() != 0 ? this.audioActivity.getString(R.string.metadata_status_online) : this.audioActivity.getString(R.string.metadata_status_offline)) + separator + this.audioActivity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + separator + this.audioActivity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + separator + this.audioActivity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + separator + this.audioActivity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        // Stream results carry no artist, album or year, so these are always blanked.
        this.audioActivity.trackInfoArtist = "";
        this.audioActivity.trackInfoAlbum = "";
        this.audioActivity.trackInfoYear = "";
        this.audioActivity.trackInfoDescription = this.item.getDescription();
        Audio45611.clearTrackInfoLoader(this.audioActivity);
        this.audioActivity.showingTrackInfo = true;
        Audio45611.resetTrackInfoScrollY(this.audioActivity);
        // All track fields are written before the track-info dialog is shown.
        this.audioActivity.showDialog(Audio45611.DIALOG_TRACK_INFO);
    }
}
