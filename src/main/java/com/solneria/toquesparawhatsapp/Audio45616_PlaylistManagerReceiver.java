/*
 * Turns playlist manager broadcasts into changes on the Audio45616 activity. The intent carries
 * only the action and, for errors, a status name; the playlist itself comes from
 * Audio45616_PlaylistManager.getCurrentPlaylist(). For a loaded or expanded playlist, the receiver
 * first decides whether the audio service should follow. It then copies the old repeat and shuffle
 * modes onto the new list, swaps it into the activity, syncs and redraws, and only then hands it
 * to the service. A saved broadcast, an unknown action or a null action changes nothing.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. LOADED and EXPANDED replace the activity's
 * playlist. NOT_LOADED starts an expansion, and an ERROR_EXPANDING status stops the refresh
 * spinner.
 */
public class Audio45616_PlaylistManagerReceiver extends BroadcastReceiver {
	    /**
	     * Set once in the constructor; every branch reads or replaces state on this activity.
	     */
	    final Audio45616 activity;

	    public Audio45616_PlaylistManagerReceiver(Audio45616 activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_LOADED"
	                .equals(action)) {
	            // Computed before the playlist is replaced, because it compares the service's
	            // playlist with the old one. A service with no playlist also gets the new one.
	            boolean syncService =
	                    (activity.audioService != null &&
	                            (activity.audioService.getPlaylist() == null ||
	                                    activity.audioService.getPlaylist().isSameAs
	                                            (activity.playlist)));
	            // Read before the swap and re-applied, so the loaded playlist takes the current
	            // repeat and shuffle modes.
	            RepeatMode repeatMode = activity.getRepeatMode();
	            ShuffleMode shuffleMode = activity.getShuffleMode();

	            // Fetched by a static call rather than from the intent. A null result leaves the
	            // activity's playlist, list and service untouched.
	            Playlist newPlaylist = Audio45616_PlaylistManager.getCurrentPlaylist();
	            if (newPlaylist != null) {
	                activity.playlist = newPlaylist;
	                activity.playlist.setRepeatMode(repeatMode);
	                activity.playlist.setShuffleMode(shuffleMode);

	                // Called after the modes are set, so whatever it passes on already carries the
	                // copied repeat and shuffle modes.
	                activity.syncServicePlaylist(activity.playlist);
	                activity.refreshList(activity.getListView());
	                // A loaded playlist is saved again here. After an expansion the manager
	                // already saves, because SAVE_AFTER_EXPANDING is sent.
	                activity.savePlaylist();
	                // Example: if the service was playing the old playlist, syncService is true,
	                // and it gets the new list and updates its queue. If it was playing some other
	                // list, it is left alone.
	                if (syncService) {
	                    activity.audioService.setPlaylist(activity.playlist);
	                    activity.audioService.updateQueue();
	                }
	            }
	        } else {
	            if ("com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
	                    .equals(action)) {
	                activity.expandPlaylist();
	            } else {
	                if ("com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
	                        .equals(action)) {
	                    // Same test as for a loaded playlist, again taken while activity.playlist
	                    // still holds the old list.
	                    boolean syncService =
	                            (activity.audioService != null &&
	                                    (activity.audioService.getPlaylist() == null ||
	                                            activity.audioService.
	                                                    getPlaylist().isSameAs(activity.playlist)));
	                    RepeatMode repeatMode = activity.getRepeatMode();
	                    ShuffleMode shuffleMode = activity.getShuffleMode();

	                    Playlist newPlaylist = Audio45616_PlaylistManager.getCurrentPlaylist();
	                    if (newPlaylist != null) {
	                        activity.playlist = newPlaylist;
	                        activity.playlist.setRepeatMode(repeatMode);
	                        activity.playlist.setShuffleMode(shuffleMode);

	                        activity.syncServicePlaylist(activity.playlist);
	                        activity.refreshList(activity.getListView());
	                        if (syncService) {
	                            activity.audioService.setPlaylist(activity.playlist);
	                            activity.audioService.updateQueue();
	                        }
	                    }
	                    // Outside the null check, so an expansion broadcast always clears the
	                    // refresh spinner, even when no playlist came back.
	                    activity.hideRefreshProgress();
	                } else {
	                    // Only the ERROR action enters here; PLAYLIST_SAVED and any other action
	                    // end with no effect.
	                    if (!"com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_SAVED"
	                            .equals(action)
	                            && "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.ERROR"
	                            .equals(action)) {
	                        String playlistStatus = intent.getStringExtra
	                                ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.STATUS");
	                        if (playlistStatus != null) {
	                            // valueOf needs a constant's exact name, for example
	                            // ERROR_EXPANDING. A string that names no constant makes it throw
	                            // IllegalArgumentException out of onReceive.
	                            PlaylistStatus status =
	                                    PlaylistStatus.valueOf
	                                            (playlistStatus);
	                            switch (status) {
	                                // Only an expansion error hides the spinner; any other status
	                                // is read and ignored.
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
	        }
	    }
	}
