/*
 * Connects Audio45616 to an AudioCacheService. On connect it stores the service taken from the
 * binder, sets cacheServiceBound and loads the screen's own cache file. On disconnect it clears
 * the bound flag and the pending operation.
 */
package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio45616_CacheServiceConnection implements ServiceConnection {
  Audio45616 audio;
  
  Audio45616_CacheServiceConnection(Audio45616 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    audio.cacheServiceBound = true;

    audio.cacheService.load("Audio45616_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    audio.cacheServiceBound = false;
    audio.pendingOperation = null;
  }
}
