/*
 * When AudioService binds, this stores it on Audio45614, updates the player controls, and then
 * compares playlists. If the service has no tracks, it takes the screen's playlist. If the
 * service's playlist matches, it replaces the screen's copy and is pushed into the adapter. Any
 * other service playlist is left as it is. A pending syncPending then starts the first track once,
 * whichever branch ran.
 */
package com.solneria.toquesparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for Audio45614.
 * Handles AudioService binding/unbinding.
 */
final class AudioQueueServiceConnection implements ServiceConnection {

    final Audio45614 activity;

    AudioQueueServiceConnection(final Audio45614 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        final ServiceBinder audioBinder = (ServiceBinder) service;
        activity.audioService = (AudioService) audioBinder.getService();
        activity.serviceBound = true;
        // This runs right after audioService and serviceBound are set, before the playlists are
        // compared.
        Audio45614.updatePlayerControls();

        if ((activity.playlist != null) && (activity.audioService != null)) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();

            // Example: a service holding zero tracks gets this playlist, a rebuilt queue and the
            // screen's repeat mode.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updateQueue();
                activity.audioService.setRepeatMode(activity.getRepeatMode());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // The service's own object is adopted, so the screen and the service share one
                // playlist.
                activity.playlist = servicePlaylist;
                activity.audioService.updateQueue();
                activity.audioService.setRepeatMode(activity.getRepeatMode());
                // The adapter must be a PlaylistAdapter or the cast throws; a null adapter is
                // skipped.
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activity.playlist);
                }
            }

            if (activity.syncPending) {
                Audio45614.playFirstTrack(activity);
                // syncPending is cleared after playback starts, so later reconnects do not restart
                // the first track.
                Audio45614.clearSyncPending(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
