package com.solneria.toquesparawhatsapp;

/**
 * What a playlist does at the end of a track: OFF stops after the last track, ONE_TRACK plays the
 * same track again, ALL_TRACKS goes on and wraps to the first track.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
