/*
 * Holds arrays indexed by enum ordinal that map the PlaylistStatus error constants and the
 * RepeatMode constants to case numbers 1 to 3 for switch code. Any slot that is not set stays 0.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Ordinal lookup tables for switch statements over
 * <code>PlaylistStatus</code> and <code>RepeatMode</code>.
 */

final class AudioSwitchMap {
    static final int[] $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode;

    static {
        // Each entry is set in its own try block that catches NoSuchFieldError, so a constant
        // missing from the enum at run time leaves only that slot at 0 and class initialization
        // still succeeds.
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The array is sized from the RepeatMode values present at run time, so every ordinal has
        // a slot.
        $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
