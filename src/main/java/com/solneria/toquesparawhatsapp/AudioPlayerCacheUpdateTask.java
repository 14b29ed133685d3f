/*
 * Brings the per-track cache records of the owning Audio45611 in line with the current network and
 * playback state, then redraws its list if anything changed. doInBackground runs off the UI thread
 * and walks the playlist once. It clears stale cached flags, sets leftover PLAYING or STREAMING
 * states to STOPPED, and writes the live state of the service's current track into
 * audioCacheService. It returns whether any such change was made. onPostExecute runs on the UI
 * thread and calls notifyDataSetChanged only for a true result.
 */
package com.solneria.toquesparawhatsapp;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for updating cache state asynchronously.
 */
final class AudioPlayerCacheUpdateTask extends AsyncTask {

    /**
     * Not assigned anywhere in this class, so it must be set before execute; every step reads it
     * without a null check.
     */
    Audio45611 activity;

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Becomes the task result that onPostExecute unboxes.
        boolean changed = false;

        // With no playlist or no cache service there is nothing to compare, so the result stays
        // false and the list is not redrawn.
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            // Both connection checks are read once per run, so a network change during the loop is
            // only seen on the next run.
            final boolean hasWifi = ConnectivityUtils.isWifiConnected();
            final boolean hasMobile = ConnectivityUtils.isMobileConnected();

            if (activity.audioService != null) {
                // playlistMatch gates every playback-state write, so when the service holds a
                // different playlist no item here counts as current.
                final boolean playlistMatch = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // On a mismatch getCurrentItem is not called and an empty item is compared
                // instead; isCurrent then has no effect because each use is paired with
                // playlistMatch.
                final AudioItem currentItem = (playlistMatch) ? activity.audioService.getCurrentItem() : AudioItem.emptyItem();

                final int trackCount = activity.playlist.size();

                // Checking isCancelled in the loop condition stops a cancelled run between tracks,
                // and writes already made to earlier tracks stay.
                for (int position = 0; (position < trackCount) && !isCancelled(); position++) {
                    final AudioItem item = activity.playlist.getItem(position);
                    if (item != null) {
                        final String audioUrl = item.getUri();
                        final boolean isCurrent = item.isSameItem(currentItem);

                        if (activity.audioCacheService.containsItem(audioUrl)) {
                            // info is read once and used for both the cached check and the state
                            // check below.
                            final CacheItem info = activity.audioCacheService.getItem(audioUrl);
                            // A cached copy is kept only when Wi-Fi is up and the track's file
                            // is in the cache; otherwise the cached flag is dropped.
                            if (info.isCached()) {
                                // Example: a track flagged cached while the phone is on mobile
                                // data only has hasWifi false, so supportsOffline is false, the
                                // flag is cleared and changed becomes true.
                                final boolean supportsOffline = (hasWifi)
                                        && activity.isCached(audioUrl);
                                if (!supportsOffline) {
                                    activity.audioCacheService.setCached(audioUrl, false);
                                    changed = true;
                                }
                            }

                            final CacheState state = info.getState();
                            // A queued download on mobile data is dropped when downloads aren't
                            // allowed on this connection. This does not set changed, so the list is
                            // not redrawn for it.
                            if (hasMobile && (state == CacheState.QUEUED)) {
                                // A queued item that is not cacheable, or is on a connection where
                                // downloads are allowed, keeps its QUEUED state.
                                if (item.isCacheable() && !ConnectivityUtils.isDownloadAllowed()) {
                                    activity.audioCacheService.setStatus(item.getUri(), CacheState.NONE);
                                }
                            } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                                    && (!playlistMatch || !isCurrent)) {
                                // Example: track 2 still marked PLAYING while the service's
                                // current item is track 3 becomes STOPPED.
                                activity.audioCacheService.setStatus(audioUrl, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This block sits outside the containsItem check, so setStatus is called
                        // for the current track whether or not it had a record.
                        if (playlistMatch && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                // Streaming is only checked once playback is confirmed, so a
                                // playing stream gets STREAMING and any other playing track gets
                                // PLAYING.
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(audioUrl, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(audioUrl, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                // A current track that is neither playing nor paused keeps its
                                // state, and changed is not set for it.
                                activity.audioCacheService.setStatus(audioUrl, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are checked
                final int trackCount = activity.playlist.size();
                // Example: there is no audio service, Wi-Fi is off and a track is flagged cached,
                // so the flag is cleared and changed becomes true. Playback states are not touched
                // in this branch.
                for (int position = 0; (position < trackCount) && !isCancelled(); position++) {
                    final AudioItem item = activity.playlist.getItem(position);
                    if (item != null) {
                        final String audioUrl = item.getUri();
                        if (activity.audioCacheService.containsItem(audioUrl)
                                && activity.audioCacheService.getItem(audioUrl).isCached()
                                && !(hasWifi && activity.isCached(audioUrl))) {
                            // Same rule as with the service: the cached flag survives only on
                            // Wi-Fi for a track whose file is in the cache.
                            activity.audioCacheService.setCached(audioUrl, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // The value is boxed because the raw AsyncTask signature returns Object.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final boolean changed = (Boolean) result;
        // The cancellation check keeps a cancelled run from refreshing the list.
        if (!isCancelled() && changed) {
            // The adapter must be a BaseAdapter or this cast throws; a null adapter just skips the
            // redraw.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel: writes made before cancellation stay, and the list is not
     * refreshed.
     */
    @Override
    protected final void onCancelled() {
    }
}
