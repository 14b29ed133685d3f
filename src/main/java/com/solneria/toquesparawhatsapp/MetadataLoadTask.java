/*
 * Reads tags from an asset file descriptor on a background thread with MediaMetadataRetriever and
 * builds a TrackInfo. On the UI thread it passes the result to the listener, unless the task was
 * cancelled or the listener cleared. Any read failure or a null descriptor yields
 * TrackInfo.empty() rather than null.
 */
package com.solneria.toquesparawhatsapp;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements MetadataLoader {
    private TrackInfoListener listener = null;

    public MetadataLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first descriptor is read, and a null one returns the empty result without creating
     * a retriever.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... descriptor) {
        if (descriptor[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor fileDescriptor = descriptor[0];
                retriever.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String albumArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                // The artist tag is used when present. If the retriever returns null for it, the
                // album-artist tag is used instead.
                return (artist != null ? new TrackInfoBuilder().setTitle(title).setArtist(artist) : new TrackInfoBuilder().setTitle(title).setArtist(albumArtist)).setAlbum(album).setYear(year).setDuration(duration).setGenre(genre).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path after the retriever is made, including after return, so it is
                // always released.
                try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener ensures no result is delivered after cancellation, even if
        // onPostExecute still runs.
        this.listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor, or the cast throws; any further parameters are
        // ignored.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo) result;
        // Both checks are needed: cancellation without onCancelled having run yet, and a listener
        // already cleared.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataResult(trackInfo);
        }
    }
}
