package com.solneria.toquesparawhatsapp;

/**
 * State of one audio cache entry: its download, and its playback once the screens mark it.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
