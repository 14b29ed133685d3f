package com.solneria.toquesparawhatsapp;

/**
 * Set on a cache that was just loaded: passes its state changes on as the receiver's service's
 * STATUS_CHANGE broadcast.
 */
final class LoadCacheListener implements AudioCacheListener {
    final AudioCacheLoaderReceiver receiver;

    LoadCacheListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String key, CacheState status) {
        receiver.service.broadcastStatusChange(key, status);
    }
}
