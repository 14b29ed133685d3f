/*
 * Turns audio service broadcasts into updates on the Audio45614 screen. A state change redraws the
 * list rows, and a position change moves the seek bar and elapsed time. Now-playing text or an
 * error message goes to the status line. Every broadcast is ignored unless the service is playing
 * the playlist this activity shows, so events for another list do not touch this screen.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Receive notifications about audio service state from audioService. */
public class Audio45614_AudioServiceReceiver extends BroadcastReceiver {
	final Audio45614 activity;

	public Audio45614_AudioServiceReceiver(Audio45614 activity) {
		super();
		this.activity = activity;
	}

	/** Handle audio service notifications. */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action != null) {
			// isPlayingPlaylist is false while either the service or the playlist is null, which
			// also guards the audioService call for the now-playing text below.
			if (activity.isPlayingPlaylist()) {
				if ("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
					//Audio service state changed so refresh the list rows
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing extra gives 0, so the seek bar and elapsed time show the start
						// of the track.
						int seekPosition = intent.getIntExtra("com.solneria.toquesparawhatsapp.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						
						if (activity.currentTimeView == null) {
							activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
						}
						
						if (activity.currentTimeView != null) {
							activity.currentTimeView.setText(Audio45614.formatTime(seekPosition));
						}
					} else {
						Audio45614.updatePlayerControls();
					}
				} else if ("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio45614.showStatusText(activity, activity.audioService.getNowPlayingText());
				} else if ("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.solneria.toquesparawhatsapp.broadcast.ERROR".equals(action)) {
					//Show the error message of the audio service
					String notification = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE");
					if (notification != null) {
						Audio45614.showStatusText(activity, notification);
					}
				}
			}
		}
	}
}
