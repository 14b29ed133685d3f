/*
 * Connects an Audio45611 screen to its playback service. On connect it stores the service and the
 * bound flag, then reconciles the screen's playlist with the service's. If the service has none,
 * the screen's list is pushed. If the two lists match, the service's list is adopted. It then
 * plays track 0 if an initial selection is still pending. On disconnect it clears only the bound
 * flag.
 */
package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio45611 audioActivity;

    AudioServiceConnection(Audio45611 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose getService returns an AudioService; any other
        // binder throws ClassCastException here.
        this.audioActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audioActivity.bound = true;
        // With no playlist on the activity, only the reference and the bound flag are set, and no
        // track is started.
        if (!(this.audioActivity.playlist == null || this.audioActivity.audioService == null)) {
            Playlist serviceList = this.audioActivity.audioService.getPlaylist();
            // A null or empty service playlist counts as fresh, so the activity's list becomes the
            // queue. The repeat mode is copied from the activity in both branches.
            if (serviceList == null || serviceList.size() == 0) {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.updateQueue();
                this.audioActivity.audioService.setRepeatMode(this.audioActivity.getRepeatMode());
            } else if (this.audioActivity.playlist.matches(serviceList)) {
                // The service's own instance replaces the activity's copy, and the adapter is
                // pointed at it, so later queue changes stay shared.
                this.audioActivity.playlist = serviceList;
                this.audioActivity.audioService.updateQueue();
                this.audioActivity.audioService.setRepeatMode(this.audioActivity.getRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Track 0 is played before the pending flag is cleared, and only while an initial
            // selection is still pending.
            if (this.audioActivity.initialSelectionPending) {
                this.audioActivity.playTrack(0);
                this.audioActivity.initialSelectionPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService keeps its old reference; callers must check bound, not just null, before
        // using it.
        this.audioActivity.bound = false;
    }
}
