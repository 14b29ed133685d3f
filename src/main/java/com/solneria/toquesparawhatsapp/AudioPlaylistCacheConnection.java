/*
 * Stores the bound AudioCacheService on Audio45612, marks it bound and loads its saved records
 * from this screen's own cache file.
 */
package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for Audio45612.
 * Handles AudioCacheService binding/unbinding.
 */
final class AudioPlaylistCacheConnection implements ServiceConnection {

    final Audio45612 activity;

    AudioPlaylistCacheConnection(final Audio45612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        final ServiceBinder audioBinder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) audioBinder.getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.load("Audio45612_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        activity.cacheServiceBound = false;
        // On disconnect the service reference itself is kept; only the bound flag is cleared and
        // currentLoader is dropped.
        activity.currentLoader = null;
    }
}
