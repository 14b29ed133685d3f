/*
 * Runs in the background to bring the cache service's per-item records in line with the playlist
 * and the player. It clears cached flags that no longer hold, starts downloads for queued remote
 * items and marks the current item as playing, streaming or paused. doInBackground walks each
 * playlist item and returns whether any record changed; onPostExecute refreshes the list adapter
 * only in that case. The task has no constructor, so audio must be assigned before it is executed.
 */
package com.solneria.toquesparawhatsapp;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * This is the screen whose playlist, services and list adapter the task reads and updates.
     */
    Audio45614 audio;

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean updated = false;

        // Without a playlist or a cache service there is nothing to sync, and the result is false.
        if ((audio.playlist != null) && (audio.audioCacheService != null)) {
            // Connectivity is sampled once per run, so a change during the loop only takes effect
            // on the next run.
            boolean offLine = !ConnectivityUtils.isConnected();
            boolean downloadsBlocked = !ConnectivityUtils.isDownloadAllowed();
            // With a player service the full pass runs; without one, only the cached-flag check in
            // the else branch is done.
            if (audio.audioService != null) {
                // When the service plays another playlist, controlled is false, so every PLAYING
                // or STREAMING record is stopped below whatever isCurrent says, and no status is
                // set from the player.
                boolean controlled = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if (controlled) {
                    currentItem = audio.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.emptyItem();
                }

                int size = audio.playlist.size();

                for(int i = 0; i < size; ++i) {

                    // Cancellation is checked before each item, so cancel(true) ends the walk
                    // between items and the result is then ignored.
                    if (isCancelled())
                        break;

                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {

                        // The item's URI is the key into the cache service.
                        String key = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (audio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // The cached flag is cleared when offline, or when the item has no
                                // cached file.
                                if (offLine || !Audio45614.isCached(audio, key)) {
                                    audio.audioCacheService.setCached(key, false);
                                    updated = true;
                                }
                            }

                            // Example: a QUEUED remote item with downloads allowed takes the else
                            // branch and is downloaded. The same item with downloads blocked
                            // enters this branch, but since it is neither PLAYING nor STREAMING
                            // nothing changes. A download request does not set updated.
                            CacheState cachingStatus = cacheItem.getState();
                            // A queued item is sent for download only when downloads are allowed.
                            // With downloads blocked it stays queued and only the stop check below applies.
                            if (cachingStatus != CacheState.QUEUED || downloadsBlocked) {
                                // A record left PLAYING or STREAMING is set to STOPPED unless it
                                // belongs to the current item of a service that controls this
                                // playlist.
                                if ((cachingStatus == CacheState.PLAYING || cachingStatus == CacheState.STREAMING) && (!controlled || !isCurrent)) {
                                    audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    updated = true;
                                }
                            } else {
                                // @item is queued so potentially we'll need to download it
                                if (item.hasUri() && !item.isAsset()) {
                                    // Only remote items are queued.
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                        }

                        // This runs for the current item of a controlling service even when it has
                        // no cache record, and the live player state overrides the checks above.
                        // Streaming takes precedence over playing, and a player that is neither
                        // playing nor paused leaves the status as it is.
                        if (controlled && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                }
                                else {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            }
                            else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a player service only stale cached flags are cleared; statuses are never
                // touched here.
                int size = audio.playlist.size();
                for(int i = 0; i < size; ++i) {

                    if (isCancelled())
                        break;

                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {

                        String key = item.getUri();

                        if (audio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                if (offLine || !Audio45614.isCached(audio, key)) {
                                    audio.audioCacheService.setCached(key, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The flag is boxed so it can pass through the untyped AsyncTask result.
        return new Boolean(updated);
    }

    /**
     * Nothing needs undoing on cancel, and the list is not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean)result;

        // The adapter is refreshed only after a run that was not cancelled and changed at least
        // one record.
        if ((!isCancelled()) && (updated.booleanValue())) {

            // The cast throws ClassCastException if the list adapter is not a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
