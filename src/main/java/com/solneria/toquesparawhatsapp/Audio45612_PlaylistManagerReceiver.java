/*
 * Applies playlist manager results to the activity: a loaded or expanded playlist replaces the
 * activity's playlist, keeps the current repeat and shuffle modes and is passed to the audio
 * service. A failed load starts an expansion from the resource arrays, and an expansion error
 * clears the refresh spinner.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Audio45612_PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio45612 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The activity to which to report received events.
	 */
	public Audio45612_PlaylistManagerReceiver(Audio45612 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Hand the new playlist to the service afterwards if the service
			// has no playlist or is already playing ours.
			boolean syncPlaybackService = ((activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || (activity.audioService
							.getPlaylist().isSameAs(activity.playlist))));
			// Both modes are read before the playlist is replaced, so the new playlist inherits
			// the user's current settings.
			RepeatMode existingRepeatMode = activity.getRepeatMode();
			ShuffleMode existingShuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio45612_PlaylistManager
					.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(existingRepeatMode);
				activity.playlist.setShuffleMode(existingShuffleMode);
				// This carries over the service's playback position; the sync check above compared
				// the service against the previous playlist, before it was replaced.
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Save the newly loaded playlist.
				activity.savePlaylist();
				if (syncPlaybackService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateQueue();
				}
			}
		}
		else if ("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no usable saved playlist, the list is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Hand the new playlist to the service afterwards if the service
			// has no playlist or is already playing ours.
			boolean syncPlaybackService = ((activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || (activity.audioService
							.getPlaylist().isSameAs(activity.playlist))));
			RepeatMode existingRepeatMode = activity.getRepeatMode();
			ShuffleMode existingShuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio45612_PlaylistManager
					.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(existingRepeatMode);
				activity.playlist.setShuffleMode(existingShuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());

				if (syncPlaybackService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateQueue();
				}
			}

			// The spinner is hidden even when no expanded playlist was available.
			activity.hideRefreshProgress();
		}
		else if ("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.STATUS");

			if (status != null)
			{
				// PlaylistStatus.valueOf throws for a name that is not a status; only
				// ERROR_EXPANDING changes anything here.
				switch (PlaylistStatus.valueOf(status))
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
					}
					break;
					default:
					break;
				}
			}
		}
	}
}
