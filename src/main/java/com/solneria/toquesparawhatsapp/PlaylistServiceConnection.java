package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService for Audio45622.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final Audio45622 activity;

    PlaylistServiceConnection(Audio45622 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // Cache state is loaded from this screen's own file on every connect.
        activity.audioCacheService.load("Audio45622_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
    }
}
