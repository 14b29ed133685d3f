package com.solneria.toquesparawhatsapp;

/**
 * How a track is played: as a file (STREAM) or as a live stream (LIVE), which has no end and
 * cannot be set as a ringtone or downloaded.
 */
public enum StreamType {
    STREAM,
    LIVE;

    public boolean isLive() {
        return this == LIVE;
    }
}
