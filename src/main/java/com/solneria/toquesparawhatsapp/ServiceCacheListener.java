package com.solneria.toquesparawhatsapp;

/**
 * Passes the cache's state changes on as the service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements AudioCacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String key, CacheState status) {
        service.broadcastStatusChange(key, status);
    }
}
