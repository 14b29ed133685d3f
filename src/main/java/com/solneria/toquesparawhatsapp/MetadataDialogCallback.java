package com.solneria.toquesparawhatsapp;

/**
 * Receives, on the main thread, the status a loader read from a live stream's server.
 */
interface MetadataDialogCallback {
    void onStreamMetadata(StreamMetadata metadata);
}
