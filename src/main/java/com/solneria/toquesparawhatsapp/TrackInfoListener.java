package com.solneria.toquesparawhatsapp;

/**
 * Receives, on the main thread, the tags a loader read from a file track.
 */
interface TrackInfoListener {
    void onMetadataResult(TrackInfo trackInfo);
}
