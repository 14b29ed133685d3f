/*
 * Holds one shared PrivateToken, created when this holder class is first initialized.
 */
package com.solneria.toquesparawhatsapp;

final class PrivateTokenHolder {
    public static final PrivateToken token = new PrivateToken((byte) 0);
}
