package com.solneria.toquesparawhatsapp;

/**
 * Told by FileDeleteTask whether the cached file was deleted. Once it is, the entry is no longer
 * cached, its state is READY and the service broadcasts DELETED; otherwise the service broadcasts
 * ERROR with the path in FILE and the entry is left as it was.
 */
final class DeleteCallback {
    final AudioCacheService service;
    final String fromUri;
    final String toPath;

    DeleteCallback(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    final void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, toPath);
        } else {
            service.broadcastErrorFile(toPath);
        }
    }
}
