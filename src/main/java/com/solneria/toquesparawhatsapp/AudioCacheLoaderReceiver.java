package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results to the service. A result is used only if its FILENAME equals
 * loadingFileName, so results of superseded or finished loads change nothing.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ACTION = intent.getAction();
        if ("com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.LOADED".equals(ACTION)) {
            String oldFileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");
            // Only if the names match
            if (oldFileName != null &&
                    oldFileName.equals(service.loadingFileName)) {
                // Update the cache file name to be the last loaded object
                service.cacheFileName = oldFileName;
                // The LOADED broadcast must carry the map in AUDIO_CACHE, because setListener
                // below dereferences it. The whole cache is replaced.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.solneria.toquesparawhatsapp.extra.AUDIO_CACHE");
                // Clear the pending name if it is the one just loaded
                if (oldFileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // We must set the listener again from the loaded cache
                service.cache.setListener(new LoadCacheListener(this));
                service.broadcastLoaded(oldFileName);
                // Loading state is cleared only after LOADED is broadcast.
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.CANCELLED".equals(ACTION)) {
            String oldFileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");
            if (oldFileName != null &&
                    oldFileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(oldFileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.ERROR".equals(ACTION)) {
            // The name of the file loaded for a previous cache
            String oldFileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");

            if (oldFileName != null &&
                    oldFileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
