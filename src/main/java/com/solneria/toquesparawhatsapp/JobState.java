package com.solneria.toquesparawhatsapp;

/**
 * State of a playlist load, save or expansion job. CANCELLED may be set from another thread.
 */
public enum JobState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
