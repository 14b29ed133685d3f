/*
 * Connects Audio45616 to the player service. On connect it stores the service and sets
 * serviceBound, then either hands the service this screen's playlist when the service has no
 * tracks, or adopts the service's copy when the two match. On disconnect it only clears
 * serviceBound.
 */
package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
  Audio45616 audio;
  
  PlayerServiceConnection(Audio45616 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService) ((ServiceBinder)service).getService();
    audio.serviceBound = true;
    // Nothing is synced without a screen playlist. A service playlist that is neither empty nor
    // matching is left untouched.
    if (audio.playlist != null && audio.audioService != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        audio.audioService.setPlaylist(audio.playlist);
        // The queue is rebuilt and the screen's repeat mode is pushed in both branches.
        audio.audioService.updateQueue();
        audio.audioService.setRepeatMode(audio.getRepeatMode());
      } else if (audio.playlist.matches(servicePlaylist)) {
        // If the service holds this screen's playlist, its copy (with the service's place in it) is
        // adopted and the adapter is switched to it.
        audio.playlist = servicePlaylist;
        audio.audioService.updateQueue();
        audio.audioService.setRepeatMode(audio.getRepeatMode());
        PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(servicePlaylist); 
      } 
      // A pending restore starts at track 0 once the service is ready, and the flag is then
      // cleared so it runs only once.
      if (audio.restoringPlayback) {
        audio.playTrack(0);
        audio.restoringPlayback = false;
      } 
    } 
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    audio.serviceBound = false;
  }
}
