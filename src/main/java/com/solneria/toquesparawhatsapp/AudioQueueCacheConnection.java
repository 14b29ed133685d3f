/*
 * Stores the bound AudioCacheService on Audio45614, marks it bound and loads its records from this
 * screen's own cache file.
 */
package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for Audio45614.
 * Handles AudioCacheService binding/unbinding.
 */
final class AudioQueueCacheConnection implements ServiceConnection {

    final Audio45614 activity;

    AudioQueueCacheConnection(final Audio45614 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        final ServiceBinder audioBinder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) audioBinder.getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.load("Audio45614_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        activity.cacheServiceBound = false;
        // On disconnect the bound flag is cleared and the pending task dropped, while the service
        // field itself stays set.
        Audio45614.clearPendingTask(activity);
    }
}
