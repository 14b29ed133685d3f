package com.solneria.toquesparawhatsapp;

/**
 * Holds a screen's blink runnable.
 */
final class EventDispatcher {

    private final Runnable runnable;

    EventDispatcher(Runnable runnable) {
        this.runnable = runnable;
    }
}
