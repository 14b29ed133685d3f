package com.solneria.toquesparawhatsapp;

/**
 * Why a playlist moves to its next track: the user asked for it (MANUAL) or the current track
 * came to its end (COMPLETION). Only at a completion does ONE_TRACK keep the same track.
 */
public enum AdvanceTrigger {
    MANUAL,
    COMPLETION
}
