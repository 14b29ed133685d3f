package com.solneria.toquesparawhatsapp;

/**
 * Formats a playback position for the time text.
 */
public class TimeFormatter {

    /**
     * Milliseconds as minutes and two-digit seconds, "m:ss": 0 gives "0:00", 65000 gives "1:05".
     */
    public static String format(int ms) {
        int seconds = ms / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
    }
}
