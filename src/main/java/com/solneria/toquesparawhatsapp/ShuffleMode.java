package com.solneria.toquesparawhatsapp;

/**
 * Order in which a playlist is played.
 */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
