package com.solneria.toquesparawhatsapp;

/**
 * Told by the audio cache when an entry's state changes.
 */
public interface AudioCacheListener {
    void onStatusChanged(String key, CacheState status);
}
