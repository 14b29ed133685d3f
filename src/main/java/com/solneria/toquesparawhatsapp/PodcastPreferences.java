package com.solneria.toquesparawhatsapp;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's stored playback settings.
 */
public class PodcastPreferences {
    private static final String PLAYER_TYPE = "player_type";

    /**
     * The stored player type, STREAM when none is stored.
     */
    public static StreamType getStreamType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_TYPE, StreamType.STREAM.name());
        return StreamType.valueOf(name);
    }
}
