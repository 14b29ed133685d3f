package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the playback service and reconciles its playlist with this screen's playlist.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio45622 activity;

    PlaybackServiceConnection(Audio45622 activity) {
        this.activity = activity;
    }

    /**
     * Assumes a binder from the same process that can be cast to ServiceBinder; any other binder
     * throws ClassCastException.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service receives this screen's playlist. A matching one is adopted instead,
            // and a different non-empty one is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updateQueue();
                activity.audioService.setRepeatMode(activity.getRepeatMode());
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.updateQueue();
                activity.audioService.setRepeatMode(activity.getRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }
}
