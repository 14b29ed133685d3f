package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results to the service. Saved, cancelled and error results all release
 * the save and start any pending load, so a load requested through load() runs even if the save
 * failed.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ACTION = intent.getAction();
        if ("com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.SAVED".equals(ACTION)) {
            // The name of the file saved for a previous cache
            String oldFileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");

            // Only if the names match
            if (oldFileName != null &&
                    oldFileName.equals(service.savingFileName)) {
                service.broadcastSaved(oldFileName);
                service.saving = false;
                // Cleared so that a later save of the same file is not skipped by the startSaving
                // guard.
                service.savingFileName = "";

                // Check if there is some thing we need to load
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoading(service.pendingFileName);
                    // startLoading clears the pending name only when it starts a load. This drops
                    // it even when startLoading skipped it, such as when that file is already
                    // loading.
                    service.pendingFileName = "";
                }
            }
        } else if ("com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.CANCELLED".equals(ACTION)) {
            String oldFileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");
            if (oldFileName != null &&
                    oldFileName.equals(service.savingFileName)) {
                service.broadcastCancelled(oldFileName);
                service.saving = false;
                service.savingFileName = "";

                // Check if there is some thing we need to load
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.ERROR".equals(ACTION)) {
            // The name of the file saved for a previous cache
            String oldFileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");

            if (oldFileName != null &&
                    oldFileName.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";

                // Check if there is some thing we need to load
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
