/*
 * Turns FileDownloader progress broadcasts into status changes on the service's cache and forwards
 * most of them as AudioCache broadcasts. Events whose URI is missing, empty or not in the cache
 * are ignored. CANCELLED only updates the status and sends no broadcast.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ACTION = intent.getAction();
        if ("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.DOWNLOADING".equals(ACTION)) {
            final String FROM_URI = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI");
            // The containsItem check stops events for unknown URIs from creating entries. A
            // non-null cache is assumed here, since onDestroy unregisters this receiver before
            // nulling it.
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.containsItem(FROM_URI)) {
                final String TO_PATH = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH");
                service.cache.setStatus(FROM_URI, CacheState.DOWNLOADING);
                service.broadcastDownloading(FROM_URI, TO_PATH);
            }
        }
        if ("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.DOWNLOADED".equals(ACTION)) {
            final String FROM_URI = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.containsItem(FROM_URI)) {
                final String TO_PATH = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH");
                // The entry is marked cached before its status becomes DOWNLOADED. A later
                // download() call then finds it through isDownloaded and reuses the file while it
                // still exists.
                service.cache.setCached(FROM_URI, true);
                service.cache.setStatus(FROM_URI, CacheState.DOWNLOADED);
                final boolean AUTOPLAY = intent.getBooleanExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", false);
                service.broadcastDownloaded(FROM_URI, TO_PATH, AUTOPLAY);
            }
        } else if ("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.CANCELLED".equals(ACTION)) {
            final String FROM_URI = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.containsItem(FROM_URI)) {
                service.cache.setStatus(FROM_URI, CacheState.CANCELLED);
            }
        } else if ("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.ERROR".equals(ACTION)) {
            final String FROM_URI = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.containsItem(FROM_URI)) {
                service.cache.setStatus(FROM_URI, CacheState.ERROR);
                final String MESSAGE = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE");
                // With a non-empty message, the message itself is passed to broadcastErrorFile.
                // Otherwise the generic broadcastError is sent.
                if (MESSAGE != null && MESSAGE.length() > 0) {
                    service.broadcastErrorFile(MESSAGE);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
