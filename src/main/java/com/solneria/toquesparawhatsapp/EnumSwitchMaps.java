/*
 * Lookup tables that turn PlaylistError and RepeatMode constants into case numbers 1 to 3. Each
 * array is indexed by ordinal(). Each write sits in its own NoSuchFieldError catch, so a missing
 * constant leaves its slot at 0 and does not fail class initialization.
 */
package com.solneria.toquesparawhatsapp;

final class EnumSwitchMaps {
    /**
     * Sized to the number of PlaylistError constants. For example, the slot at
     * ERROR_LOADING.ordinal() holds 2, and any slot not written stays 0.
     */
    static final int[] $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode;

    static {
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Filled the same way. For example, RepeatMode.ONE_TRACK.ordinal() maps to 2, and
        // ALL_TRACKS maps to 3.
        $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solneria$toquesparawhatsapp$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
