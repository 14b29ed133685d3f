/*
 * Connects Audio45611 to its cache service. On connect it stores the service, sets
 * cacheServiceBound and loads the cache file. On disconnect it clears the flag and drops any
 * pending task.
 */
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
        this.audioActivity.cacheServiceBound = true;
        // Loading starts right after binding, using a fixed file name.
        this.audioActivity.audioCacheService.load("Audio45611_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audioActivity.cacheServiceBound = false;
        // The pending task is dropped so that nothing queued for the old connection runs after the
        // service is gone.
        this.audioActivity.pendingTask = null;
    }
}
