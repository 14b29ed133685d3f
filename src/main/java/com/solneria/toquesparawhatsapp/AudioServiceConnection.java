package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio45611 audioActivity;

    AudioServiceConnection(Audio45611 activity) {
        this.audioActivity = activity;
    }

    /**
     * Assumes a binder from the same process that can be cast to ServiceBinder; any other binder
     * throws ClassCastException.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audioActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audioActivity.bound = true;
        Audio45611.access$3000();
        // Nothing is synced unless both the activity playlist and the service exist.
        if (!(this.audioActivity.playlist == null || this.audioActivity.audioService == null)) {
            Playlist serviceList = this.audioActivity.audioService.getPlaylist();
            // If the service has no tracks, it takes the activity's playlist.
            if (serviceList == null || serviceList.getCount() == 0) {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.update();
                this.audioActivity.audioService.setClientTag(Audio45611.access$4000());
            } else if (this.audioActivity.playlist.matches(serviceList)) {
                this.audioActivity.playlist = serviceList;
                this.audioActivity.audioService.update();
                this.audioActivity.audioService.setClientTag(Audio45611.access$4000());
                Audio45611.access$4000();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio45611.access$4000();
            // access$6300 runs before access$6400, and only while an initial selection is still
            // pending.
            if (this.audioActivity.initialSelectionPending) {
                Audio45611.access$6300(this.audioActivity);
                Audio45611.access$6400(this.audioActivity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audioActivity.bound = false;
    }
}
