/*
 * Handles the result of a stream metadata request for Audio45616. It closes the progress dialog,
 * fills the track-info fields from the item and the metadata, and shows the track-info dialog. The
 * current song is appended to the title after a blank line. The shoutcast text lists server
 * status, listener counts and bitrate, one per line, while artist, album and year are left empty.
 */
package com.solneria.toquesparawhatsapp;

final class StreamMetadataCallback implements MetadataDialogCallback {
    Audio45616 audio;

    AudioItem item;

    StreamMetadataCallback(Audio45616 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {

        audio.removeDialog(Audio45616.DIALOG_PROGRESS);
        Audio45616.clearPendingTrackInfoItem(audio);
        // Null metadata, or the object returned by StreamMetadata.empty() (compared by identity),
        // gives the plain item title and no server text.
        if ((metadata == null) || (metadata == StreamMetadata.empty())) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        else {
            // Two platform line separators leave a blank line, e.g. "Station" + sep + sep + "Song"
            // shows the song below the station name.
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + separator
                        + separator + metadata.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            // Any nonzero server status counts as online.
            int onlineStatus = metadata.getServerStatus();
            audio.trackInfoShoutcast = (
                    (onlineStatus != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)) + separator) +
                    audio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator +
                    audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator +
                    audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator +
                    audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio45616.clearTrackInfoLoader(audio);
        audio.showingTrackInfo = true;
        Audio45616.resetTrackInfoScrollY(audio);
        audio.showDialog(Audio45616.DIALOG_TRACK_INFO);
    }
}
