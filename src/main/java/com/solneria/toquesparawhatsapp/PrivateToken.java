/*
 * Stateless class that can only be created from this package, through the byte constructor, whose
 * argument is ignored.
 */
package com.solneria.toquesparawhatsapp;

public final class PrivateToken {
    private PrivateToken() {
    }

    PrivateToken(byte b) {
        this();
    }
}
