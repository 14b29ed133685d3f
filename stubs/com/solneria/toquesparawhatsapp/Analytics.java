// Stand-in for an outside analytics service. The real service is not part of this app: this one
// starts nothing and sends nothing.
package com.solneria.toquesparawhatsapp;

public final class Analytics {
    public static void initialize() {
    }
}
