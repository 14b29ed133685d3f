/*
 * Passes playback service broadcasts on to the activity, acting only while isPlaylistPlaying
 * reports that the service holds the activity's playlist. STATE_CHANGED redraws the list,
 * POSITION_CHANGED moves the seek bar and time label, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the track title; other actions do nothing.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for receiving status updates from the AudioService class.
 */
public class Audio45622_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views this receiver updates; onStart creates the receiver with it and
     * onStop unregisters it.
     */
    final Audio45622 activity;

    public Audio45622_AudioServiceReceiver(final Audio45622 activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // isPlaylistPlaying also guarantees a non-null audioService, which the now-playing branch
        // relies on.
        if (activity.isPlaylistPlaying()) {
            if ("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position counts as 0, which also sets the time label from
                    // TimeFormatter.format(0).
                    int seekPosition = intent.getIntExtra("com.solneria.toquesparawhatsapp.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
            } else if ("com.solneria.toquesparawhatsapp.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
    
}
