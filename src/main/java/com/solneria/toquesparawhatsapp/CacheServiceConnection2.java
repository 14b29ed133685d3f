package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
  Audio45616 audio;
  
  CacheServiceConnection2(Audio45616 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    // stopOnExit is true while the cache service is bound and false after it disconnects.
    audio.stopOnExit = true;

    // Cache state is loaded from this file on every connect.
    audio.audioCacheService.load("Audio45616_cache.dat");

    Audio45616.getRepeatMode();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    audio.stopOnExit = false;
    // Cache state is released when the service drops.
    Audio45616.releaseCacheState(audio);
    Audio45616.getRepeatMode();
  }
}
