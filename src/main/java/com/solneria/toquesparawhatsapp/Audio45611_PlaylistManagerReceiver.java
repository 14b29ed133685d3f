/*
 * Installs playlists that the playlist manager service reports by broadcast. A loaded or expanded
 * playlist is taken from the manager's static slot, given the activity's repeat and shuffle modes,
 * matched to the service's current track and shown in the list, and a loaded one is saved again. A
 * not-loaded report starts an expansion, and an expansion error removes the refresh spinner.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio45611_PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio45611 activity;
	
	public Audio45611_PlaylistManagerReceiver(Audio45611 activity) {
		this.activity = activity;
	}

    @Override
    public void onReceive(Context ctxt, Intent i) {
		String intentAction = i.getAction();
		
			if("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
				
				// Only hand the new playlist to the service if it already plays this one (or none).
				boolean syncPlaybackService = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
				
				// The modes are read before the playlist is replaced, so the activity's
				// preferences, not the incoming playlist, decide them.
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				
				Playlist newPlaylist = Audio45611_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(activity.getListView());
					activity.savePlaylist();

					// syncPlaybackService was computed against the old playlist before it was
					// replaced, so the service gets the new one only if it was following the old
					// one or had none.
					if(syncPlaybackService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updateQueue();
					}
				}
			}
			else if("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
				activity.expandPlaylist();
			}
			else if("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
				boolean syncPlaybackService = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
				
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				
				Playlist newPlaylist = Audio45611_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(activity.getListView());
				
					if(syncPlaybackService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updateQueue();
					}
				}

				// Runs even when the slot is empty, so the spinner comes down after any expansion
				// report.
				activity.hideRefreshProgress();
			}
			else if("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			}
			else if("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
				String statusName = i.getStringExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.STATUS");
				if(statusName != null) {
					// valueOf throws when the status name matches no constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status) {
						case ERROR_EXPANDING: {
							activity.hideRefreshProgress();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
    }
}
