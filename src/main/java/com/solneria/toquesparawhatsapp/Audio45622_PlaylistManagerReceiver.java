/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given the activity's repeat and shuffle modes,
 * synced into the playback service and shown; a load is also saved straight back. A failed load
 * starts an expansion, and an expansion or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving status updates from the Audio45622_PlaylistManager class.
 */
public class Audio45622_PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and list this receiver updates.
     */
    final Audio45622 activity;

    
    public Audio45622_PlaylistManagerReceiver(final Audio45622 activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, so the service's playlist is compared
            // with the old one: the service follows the new playlist when it held none or was
            // holding the one being replaced.
            boolean syncPlaybackService = false;
            if (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                syncPlaybackService = true;
            }
            // Read before the swap so the new playlist gets the activity's modes, overriding those
            // it was saved or built with.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            
            Playlist playlist = Audio45622_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
    
                // syncServicePlaylist carries the service's current track over where it can; the
                // explicit setPlaylist below still hands the playlist over when the service held
                // none or the replaced one.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                
                // Writes the freshly loaded playlist back through the manager at once.
                activity.savePlaylist();
                
                if (syncPlaybackService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateQueue();
                }
            }
        } else if ("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so it is built again by expansion, which ends in
            // PLAYLIST_EXPANDED or an ERROR broadcast.
            activity.expandPlaylist();
        } else if ("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean syncPlaybackService = false;
            if (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                syncPlaybackService = true;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            
            Playlist playlist = Audio45622_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                
                if (syncPlaybackService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateQueue();
                }
            }
            // Hidden whether or not a playlist came back, so a finished expansion always clears
            // the spinner.
            activity.hideRefreshProgress();
        } else if ("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum.valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant. Only ERROR_EXPANDING has an effect, clearing the
                // spinner its expansion started.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                
                switch(playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                
                default:
                    break;
                }
            }
        }
    }
}
