package com.solneria.toquesparawhatsapp;

/**
 * Where a playlist came from. The screens build theirs by hand from their track arrays.
 */
public enum PlaylistSource {
    MANUAL
}
