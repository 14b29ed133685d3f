package com.solneria.toquesparawhatsapp;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file track from its URI on a background thread and hands them to the
 * listener on the main thread, unless the task was cancelled. A retriever failure gives
 * TrackInfo.empty().
 */
public final class StreamTrackLoader extends AsyncTask<String, Void, TrackInfo> implements MetadataLoader {
    private TrackInfoListener listener;

    public StreamTrackLoader(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A network URI needs the headers form; setDataSource(String) takes local paths only.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackInfoBuilder()
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataResult(result);
        }
    }
}
