/*
 * Applies the results of the playlist manager service to Audio45614. A loaded or expanded playlist
 * replaces the activity's list, keeping the repeat and shuffle modes read beforehand, and is
 * synced into the audio service and redrawn. A loaded playlist is also saved back. A failed load
 * falls back to expanding from resources, and a finished or failed expansion hides the refresh
 * progress.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notification about playlist manager service operations.
 */
public class Audio45614_PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio45614 activity;

	public Audio45614_PlaylistManagerReceiver(Audio45614 activity) {
		super();
		this.activity = activity;
	}

	/** Handle playlist manager notifications. */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action != null) {
			// syncPending is computed before the playlist is replaced. It is true when the service
			// has no playlist or holds one matching the activity's old list, and only then is the
			// service handed the new list and its queue updated.
			if ("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				//Whether to hand the playlist to the audio service
				boolean syncPending = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));

				//Get these before reassigning the playlist
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();

				// The manager holds its result in a static slot. A null result leaves the
				// activity's list and the service as they were.
				Playlist loadedPlaylist = Audio45614_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);

					Audio45614.syncServicePlaylist(activity, activity.playlist);

					//Update the list adapter with new playlist
					Audio45614.updateListFor(activity, activity.getListView());
					
					activity.savePlaylist();

					if (syncPending) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updateQueue();
					}

					Audio45614.updateAfterPlaylistLoad();
					Audio45614.updatePlayerControls();
					Audio45614.updateCacheStatus();
				}
			} else if ("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved playlist could be loaded, the list is built again from the
				// resource arrays by expanding, which also starts the refresh progress indicator.
				activity.expandPlaylist();
			} else if ("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				//Whether to hand the playlist to the audio service
				boolean syncPending = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));

				//Get these before reassigning the playlist
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();

				Playlist newPlaylist = Audio45614_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);

					Audio45614.syncServicePlaylist(activity, activity.playlist);

					//Update the list adapter with new playlist
					Audio45614.updateListFor(activity, activity.getListView());

					if (syncPending) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updateQueue();
					}

					Audio45614.updateCacheStatus();
				}

				//Hide the indeterminate progress
				activity.hideRefreshProgress();
			} else if ("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException for a status string that names no
					// PlaylistStatus constant.
					PlaylistStatus errorCode = PlaylistStatus.valueOf(status);

					switch (errorCode) {
						// Only an expansion error hides the progress; other error statuses leave
						// the screen unchanged.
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
