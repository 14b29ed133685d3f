/*
 * Holds one shared SecondaryPrivateToken, created when this holder class is first initialized.
 */
package com.solneria.toquesparawhatsapp;

final class SecondaryPrivateTokenHolder {
    public static final SecondaryPrivateToken token = new SecondaryPrivateToken((byte) 0);
}
