/*
 * Each broadcast is matched by its action string and applied straight to the Audio45616 activity's
 * fields: the list adapter is told to redraw, the seek bar and the time view take the new
 * position, and the status text is set from the service or from the intent. The time view is
 * looked up lazily and stored back into the activity for later broadcasts.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Updates the list, seek bar and status text from audio service broadcasts. All broadcasts are
 * ignored unless the service holds this activity's playlist.
 */
public class Audio45616_AudioServiceReceiver extends BroadcastReceiver {
	    final Audio45616 activity;

	    public Audio45616_AudioServiceReceiver(Audio45616 activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // The playlist check comes before any action test, so even a null action gets this
	        // far; the literal-first equals calls below then match nothing for it.
	        if (activity.isPlayingPlaylist()) {
	            if ("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED".equals
	                    (action)) {
	                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
	            } else {
	                // The position is applied only while the activity holds a seek bar. onStop
	                // clears it.
	                if ("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED".equals
	                        (action)) {
	                    if (activity.seekBar != null) {
	                        // A missing extra gives 0, so the bar goes to its start and 0 is
	                        // formatted for the time text.
	                        int position = intent.getIntExtra
	                                ("com.solneria.toquesparawhatsapp.extra.SEEK_POSITION", 0);

	                        activity.seekBar.setProgress(position);

	                        String timeText = TimeFormatter.format(position);

	                        // The lookup runs only while the field is null. If the layout has no
	                        // such view, it stays null and only the seek bar moves.
	                        if (activity.currentTimeView == null) {
	                            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
	                        }

	                        if (activity.currentTimeView != null) {
	                            activity.currentTimeView.setText(timeText);
	                        }
	                    }
	                } else if ("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                    // The text is read from the service, not from the intent, so this
	                    // broadcast needs no extra.
	                    activity.setStatusText(activity.audioService.getNowPlayingText());
	                } else if (!"com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED"
	                        .equals(action)
	                        && !"com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED".equals(action)
	                        && "com.solneria.toquesparawhatsapp.broadcast.ERROR".equals(action)) {
	                    String error = intent.getStringExtra
	                            ("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE");
	                    if (error != null) {
	                        activity.setStatusText(error);
	                    }
	                }
	            }
	        }
	    }
	}
