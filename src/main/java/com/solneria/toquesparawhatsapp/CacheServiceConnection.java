package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio45611 audioActivity;

    CacheServiceConnection(Audio45611 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audioActivity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audioActivity.pendingPlayback = true;
        this.audioActivity.audioCacheService.load("Audio45611_cache.dat");
        Audio45611.access$4000();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audioActivity.pendingPlayback = false;
        Audio45611.access$6500(this.audioActivity);
        Audio45611.access$4000();
    }
}
