package com.solneria.toquesparawhatsapp;

/**
 * The playback service the soundboard screens bind and address.
 */
public class SoundboardService extends AudioService {

    public SoundboardService() {
        super("com.solneria.toquesparawhatsapp.soundboard.action.");
    }
}
