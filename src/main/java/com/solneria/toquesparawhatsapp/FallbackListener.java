package com.solneria.toquesparawhatsapp;

/**
 * Passed to FallbackNetwork.showInline by whoever asks a network to show an ad in a frame.
 */
public interface FallbackListener {
}
