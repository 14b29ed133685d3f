package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service and reconciles its playlist with this screen's playlist.
 */
final class PlayerServiceConnection implements ServiceConnection {
  Audio45616 audio;
  
  PlayerServiceConnection(Audio45616 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // Assumes the binder is a ServiceBinder holding an AudioService; anything else throws
    // ClassCastException.
    audio.audioService = (AudioService) ((ServiceBinder)service).getService();
    audio.serviceBound = true;
    Audio45616.showRefreshProgress();
    if (audio.playlist != null && audio.audioService != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      // If the service has no playlist or an empty one, this screen's playlist is pushed to it.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refresh();
        audio.audioService.setRepeatMode(Audio45616.getRepeatMode());
      } else if (audio.playlist.isDifferentFrom(servicePlaylist)) {
        // If the two playlists differ, the service's playlist wins and the adapter is switched to
        // it.
        audio.playlist = servicePlaylist;
        audio.audioService.refresh();
        audio.audioService.setRepeatMode(Audio45616.getRepeatMode());
        Audio45616.getRepeatMode();
        PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(servicePlaylist); 
      } 
      Audio45616.getRepeatMode();
      // Playback and list state are restored only after the playlists agree.
      if (audio.restoringPlayback) {
        Audio45616.restorePlaybackState(audio);
        Audio45616.restoreListState(audio);
      } 
    } 
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the flag is cleared; audioService keeps its reference.
    audio.serviceBound = false;
  }
}
