/*
 * Updates the activity from the audio service's broadcasts, registered by the activity in onStart
 * and unregistered in onStop. Each broadcast is acted on only while the service holds the
 * activity's playlist.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Receives playback broadcasts from the audio service.
 */
public class Audio45612_AudioServiceReceiver extends BroadcastReceiver
{
	final Audio45612 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The activity to which to report received events.
	 */
	public Audio45612_AudioServiceReceiver(Audio45612 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another screen's playback are ignored, including its errors.
		if (activity.isCurrentPlaylistPlaying())
		{
			if ("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED".equals(action))
			{
				// Update the list view so playing status displayed for the item
				// being played.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates are dropped once onStop has cleared seekBar.
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra(
							"com.solneria.toquesparawhatsapp.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPos);
					// The time view is looked up lazily and cached on the activity, as
					// updateTimeText does.
					if (activity.currentTimeView == null)
						activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
					if (activity.currentTimeView != null)
						activity.currentTimeView.setText(TimeFormatter.format(seekPos));
				}
			}
			else if ("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				activity.setTrackTitle(activity.audioService.getNowPlayingText());
			else if ("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.solneria.toquesparawhatsapp.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent
						.getStringExtra("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
