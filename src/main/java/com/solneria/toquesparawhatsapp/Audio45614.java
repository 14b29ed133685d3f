package com.solneria.toquesparawhatsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List activity for one soundboard playlist. It binds to the audio service between onStart and
 * onStop. It loads or expands the playlist through Audio45614_PlaylistManager. It reacts to audio,
 * ringtone and playlist manager broadcasts through receivers registered in onStart.
 */
public class Audio45614 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debug = true;

	/** The current theme */
	int themeId = -1;

	/** The playback type read from the preferences */
	private StreamType playbackType = StreamType.STREAM;

	/** Reusable toast */
	private Toast toast = null;

	/** Theme helper instance */
	private static ThemeHelper themeProvider = new ThemeHelper();

	/** Whether the audio service is bound to the ui component */
	boolean serviceBound = false;

	/** Whether binding to the audio service has been requested */
	private boolean bindRequested = false;

	/** Whether this list can be used to set ringtone */
	private boolean ringtoneEnabled = true;

	/** Whether this list can be used to set notification sound */
	private boolean notificationEnabled = true;

	/** Whether this list can be used to set alarm sound */
	private boolean alarmEnabled = true;

	/** Whether this list can be shared from the list item context menu */
	private boolean shareEnabled = true;

	/** Whether this list can use the top level Share menu option */
	private boolean shareMenuEnabled = true;
	
	boolean currentTimeHidden = false;
	
	/** Handler to use for posting work to the ui thread */
	private final Handler handler = new Handler();
	
	/** Display rotation at creation, compared in onPause to tell a rotation from leaving the activity */
	private int displayRotation = -1;

	/** Service connection to use when binding this activity to audio service */
	private ServiceConnection audioConnection = new AudioQueueServiceConnection(this);

	/** Service connection for the audio cache service */
	private ServiceConnection cacheServiceConnection = new AudioQueueCacheConnection(this);

	private EventDispatcher blinkDispatcher = new EventDispatcher(new AudioQueueBlinkRunnable(this));

	Runnable refreshRunnable = new ProgressUpdateRunnable(this);
	
	/** The audio list that we are presenting */
	Playlist playlist;

	/** The audio service */
	AudioService audioService;

	/** The audio cache service */
	AudioCacheService audioCacheService;

	/** The image view that presents album art when available */
	private ImageView albumArtView;

	/** The text presented on the status bar below the action bar */
	private String statusText;

	/** The text view where the current track title or description is shown on status bar */
	private TextView trackTitleView;
	
	/** The seekbar showing the playback position */
	SeekBar seekBar;

	/** The text view where the elapsed time for current track position is shown */
	TextView currentTimeView;

	/** The saved state of the list view */
	private Parcelable listState;

	/** The list offset of current list */
	private int listOffset;
	
	/** Whether to start playing when the list is updated and the audio service is idle */
	boolean syncPending;
	
	/** Whether the activity is being recreated for a configuration change */
	private boolean configChanging;

	/** The refresh action in the options menu */
	private MenuItem refreshMenuItem;

	/** Flag to indicate whether the progress indicator should be shown when refresh action item becomes available */
	private boolean progressPending;

	/** Flag to indicate whether refresh menu action item is valid */
	private boolean needRefreshAction;

	/** Flag to indicate whether current playlist can be expanded */
	private boolean playlistIsExpandable;

	boolean cacheServiceBound;

	/** Flag to indicate whether track info was showing on recreate */
	boolean trackInfoShowing;

	/** The last scroll position of track info ScrollView */
	int trackInfoScrollY;
	
	/** The track info title */
	String trackInfoTitle;
	
	/** The track info album name */
	String trackInfoAlbum;
	
	/** The track info name of artist in meta data */
	String trackInfoArtist;
	
	/** The track info year in meta data */
	String trackInfoYear;
	
	/** The track info station name or stream metadata in meta data */
	String trackInfoShoutcast;

	/** The track info description text */
	String trackInfoDescription;

	/** The track info view used to present song metadata to user */
	private View trackInfoView;

	/** The running track info load task */
	MetadataLoader trackInfoLoader;
	
	/** A task that is cancelled when the activity stops */
	private CacheRefreshTask cacheRefreshTask;
	
	/** The audio item that we are presenting track info for if one is in progress */
	AudioItem pendingTrackInfoItem;

	Object pendingTask;

	/** Receiver to handle state changes from audio service */
	private Audio45614_AudioServiceReceiver audioServiceReceiver;
	
	/** Receiver to handle state changes from ringtone setting service */
	private Audio45614_SetRingtoneReceiver ringtoneReceiver;

	/** Receiver to handle state changes from playlist manager service */
	private Audio45614_PlaylistManagerReceiver playlistReceiver;

	/**
	 * Format a track position for display.
	 * @param position the position to format
	 * @return the formatted time
	 */
	static String formatTime(int position) {
		// The position is passed through unchanged; it is the same SEEK_POSITION value that
		// AudioServiceReceiver feeds to the seek bar.
		return TimeFormatter.format(position);
	}

	/**
	 * Set current episode as the ring tone, notification sound or alarm sound based on
	 * user selected context menu option, e.g. context menu item clicked.
	 * @param position the position of episode in the list being presented
	 * @param ringtoneType the type of sound to set, e.g. RingtoneManager.TYPE_ALARM
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Storage is checked first: without mounted external storage no other condition is
		// examined, and the toast names the requested sound type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null, which ends in the "could not get
				// selected item" toast instead of an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					//Live streams can't be set as a sound
					if (item.getStreamType().isLive()) {
						// Live streams are refused for every sound type; only TYPE_RINGTONE
						// additionally needs telephony, which is checked next.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						//Let the ringtone service do the work, it broadcasts the result
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_ITEM", item);
						// Asset uris are relative to this folder, as the path built in
						// onPrepareDialog shows, so the folder travels with the item.
						intent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			//No external storage to save the file to
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Start the playlist manager service to load the playlist. The PlaylistManagerReceiver
	 * gets the result as a broadcast.
	 * @param millisecsUntilStale the maximum age in milliseconds of a saved playlist
	 */	
	private void startPlaylistLoad(long millisecsUntilStale) {
		// The action selects a load; the manager answers with PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, both handled by PlaylistManagerReceiver.
		Intent intent = new Intent("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.LOAD",
				null, this, Audio45614_PlaylistManager.class);
		// Same file name that savePlaylist and expandPlaylist use, so a load reads what those
		// wrote.
		intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", "Audio45614_playlist.json");
		// onCreate passes 0 while track info is being restored and 86,400,000 (24 hours)
		// otherwise; onRestart always passes 24 hours.
		intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", millisecsUntilStale);
		
		startService(intent);
	}

	/**
	 * Update the list I am presenting with items from the playlist and start the first
	 * track when a sync with the audio service is pending.
	 * @param listView the ListView
	 */
	private void updateList(ListView listView) {
		// A null list view skips everything, including the pending sync below.
		if (listView != null) {
			//Populate the list adapter
			if (getListAdapter() == null) {
				// The first call creates the adapter; later calls swap the playlist into the
				// existing adapter instead of replacing it.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio45614));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// saveListPosition writes these keys; with none stored the list opens at row 0
				// with offset 0.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop =  prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// The sync runs once per request. It starts track 0 only when the service is pending,
			// or is stopped on another playlist, and the flag is cleared either way.
			if (syncPending && playlist != null && audioService != null) {
				boolean isPlaylistInService = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isBuffering() || (audioService.isStopped() && !isPlaylistInService)) {
					playTrack(0);
				}
				syncPending = false;
			}
		}
	}

	/**
	 * Gives the receiver classes in this package access to the private updateList.
	 */
	static void updateListFor(Audio45614 activity, ListView listView) {
		activity.updateList(listView);
	}

	/**
	 * Set the repeat mode
	 * @param mode the mode to use
	 * @param notification the text to show in a toast, if any
	 */
	private void applyRepeatMode(RepeatMode mode, String notification) {
		// The mode goes to the service, the playlist and preferences; getRepeatMode reads
		// preferences first, so the stored value wins on the next start.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// The key holds RepeatMode.name(), which getRepeatMode turns back with valueOf; renaming a
		// constant makes stored values throw there.
		SharedPreferences prefs = getSharedPreferences("com.solneria.toquesparawhatsapp.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu selections pass null and change the mode silently; repeat button taps pass the text
		// to show.
		if (notification != null && notification.length() > 0) {
			// One Toast is reused, so quick successive taps replace the text instead of
			// stacking toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(notification);
				toast.show();
			}
		}
	}
	
	/**
	 * Set the text to show under the action bar
	 * @param text the text to present on status bar, i.e. audio title, 'No audio', etc
	 */
	private void setStatusText(String text) {
		// Kept in a field so onSaveInstanceState can store it and onCreate can show it again after
		// recreation.
		statusText = text;
		// Looked up lazily because onStop and playTrack reset the reference to null.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/** Always returns false. */
	static boolean updatePlayerControls() {
		return false;
	}

	/**
	 * Check whether the audio cache service has a cached file for the uri.
	 * @param activity the activity holding the cache service
	 * @param uri the uri of the audio item
	 * @return true if the cached file exists
	 */
	static boolean isCached(Audio45614 activity, String uri) {
		// False when the cache service is unbound or the uri is null or empty; otherwise the
		// answer is whether a file exists at the service's cache path.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Make the AudioService start playing the specified track.
	 * @param trackIndex the index of track to start playing
	 */
	final void playTrack(int trackIndex) {
		// The playlist index moves even when no service is bound, so the selection is kept for
		// later.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Needs the adapter that updateList installs; before that getListAdapter returns null and
		// this throws NullPointerException.
		AudioItem selectedTrack = (AudioItem)getListAdapter().getItem(trackIndex);
		if (selectedTrack != null && audioService != null) {
			// The service gets this playlist before the play intent, so TRACK_INDEX refers to this
			// list.
			audioService.setPlaylist(playlist);
			audioService.updateQueue();
			audioService.setAutoStart(false);
			
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
			// Reset so setStatusText looks the view up again.
			trackTitleView = null;
			
			//If service wasn't bound, bind it now
			if (!serviceBound) {
				// Set before bindService so onStart does not request a second bind while this one
				// is pending.
				bindRequested = true;
				// The play intent doubles as the bind intent, so the bound service is the same
				// class that receives the play action.
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hand the playlist to the audio service, keeping the current track of the service
	 * when its playlist is the same one.
	 * @param activity the activity holding the audio service
	 * @param playlist the new playlist
	 */
	static void syncServicePlaylist(Audio45614 activity, Playlist playlist) {
		// Nothing happens without a service or a new playlist.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds exactly the activity's current list, its index is
				// left alone and only the playlist source is copied.
				if (servicePlaylist != activity.playlist) {
					// A service holding some other playlist keeps it: the method returns without
					// handing the new list over.
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service index is trusted only while it still points at the item being
					// played. Otherwise the playing item is looked up in the new list, by item
					// first and then by uri.
					if (currentIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						//Look up the playing item in the new playlist
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1, or one past the end of the new list, leaves the new
					// playlist's own current index unchanged.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				playlist.setSource(activity.audioService.getPlaylistSource());
			}
			// Reached when the service had no playlist, or one identical to or the same as the new
			// one.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.updateQueue();
		}
	}

	/** Always returns false. */
	static boolean updateNowPlayingText() {
		return false;
	}
	
	/**
	 * Get the string label for the ringtone type
	 * @param type the type, e.g. RingtoneManager.TYPE_RINGTONE
	 * @return the string for the type, e.g. "Ringtone"
	 */
	private String getRingtoneTypeLabel(int type) {
		int labelId;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				labelId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				labelId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				labelId = R.string.alarm_sound;
				break;
			default:
				// Only the three RingtoneManager types have a label; anything else throws,
				// including from the error toasts in setAsRingtone.
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(labelId);
	}

	/** Always returns false. */
	static boolean updateCacheStatus() {
		return false;
	}

	/**
	 * Returns null, the value just stored, so callers can use it in an assignment.
	 */
	static AudioItem clearPendingTrackInfoItem(Audio45614 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	/** Always returns false. */
	static boolean updateAfterPlaylistLoad() {
		return false;
	}

	/**
	 * Returns 0, the value just stored.
	 */
	static int resetTrackInfoScrollY(Audio45614 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Start the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio45614_PlaylistManager.class);
		
		//Create the playlist handed to the playlist manager
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Audio45614/playlist_381324_416246_45614")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();

		// The playlist reaches the manager through a static field, not the intent, so it must be
		// set before startService.
		if (playlist != null) {
			Audio45614_PlaylistManager.setCurrentPlaylist(playlist);
			// The same four resource arrays that setTracks reads in onCreate.
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILES_RES_ID", R.array.Audio45614_track_files);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio45614_track_titles);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio45614_track_descriptions);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio45614_track_types);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", "Audio45614_playlist.json");
			// Saving after expanding lets the next startPlaylistLoad reuse the result for up to a
			// day.
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			// Cleared by hideRefreshProgress when PLAYLIST_EXPANDED or an ERROR_EXPANDING status
			// arrives.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// With no playlist built, the list is redrawn from the current one.
			updateList(getListView());
		}
	}

	static MetadataLoader clearTrackInfoLoader(Audio45614 activity) {
		activity.trackInfoLoader = null;
		return null;
	}

	/**
	 * Get the repeat mode that was saved or use off if non set
	 * @return the repeat mode to use initially for the list
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		{
			// Preferences come first; the playlist and service are consulted only when no
			// preferences object is returned.
			SharedPreferences prefs = getSharedPreferences("com.solneria.toquesparawhatsapp.SoundBoardActivity", MODE_PRIVATE);
			if (prefs != null) {
				// The default is OFF's name, so a missing key gives OFF; an unknown stored name
				// makes valueOf throw IllegalArgumentException.
				repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			}
		}

		if (repeatMode == null) {
			repeatMode = RepeatMode.OFF;
			
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
		}

		return repeatMode;
	}

	/**
	 * Get the shuffle mode, which is always sequential
	 * @return the shuffle mode to use initially for the list
	 */
	final ShuffleMode getShuffleMode() {
		// The starting value is non-null, so the fallbacks below never run and every caller gets
		// SEQUENTIAL.
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Save the list scroll position into preferences so we can use it again if activity is recreated.
	 */
	private void saveListPosition() {
		// Index and pixel offset of the first visible row, the pair setSelectionFromTop takes in
		// updateList. For example, row 12 scrolled 30 px up gives (12, -30).
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		// An empty list has no child view, so the offset stays 0.
		View firstView = getListView().getChildAt(0);
		if (firstView != null) {
			listTop = firstView.getTop();
		}

		//Save current selection index and top to properties
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// commit writes synchronously, so the values are stored before this returns, which
				// matters when it is called from onPause.
				editor.commit();
			}
		}
	}

	/**
	 * Finds the time view lazily, as the audio service receiver does for position updates.
	 */
	static void setCurrentTimeText(Audio45614 activity, String text) {
		if (activity.currentTimeView == null) {
			activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
		}
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setText(text);
		}
	}

	/**
	 * Gives the receivers access to the private setStatusText.
	 */
	static void showStatusText(Audio45614 activity, String text) {
		activity.setStatusText(text);
	}
	
	/**
	 * Return true if the playlist we are showing is assigned to the audio service.
	 * @return true if audio service is using playlist from this activity
	 */
	final boolean isPlayingPlaylist() {
		// The audio service receiver uses this to ignore every broadcast while the service holds
		// another playlist.
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}
	
	/**
	 * Get a flag to indicate whether current device has telephony capability allowing us
	 * to use ringtone
	 * @return True if telephony capability is available
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE hides and
		// refuses the ringtone option.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Get the share intent to use for the current sound that might or might not currently
	 * be playing.
	 * If service is active use its now playing text, otherwise the current item of the playlist
	 * @return the share intent
	 */
	private Intent createShareIntent() {
		String stateText = "";
		
		// The service text is used only while the service is active, and the "no track"
		// placeholder is never shared.
		if (audioService != null && audioService.isActive()) {
			String nowPlayingItemText = audioService.getNowPlayingText();
		
			if (nowPlayingItemText != null && nowPlayingItemText.length() > 0 && !nowPlayingItemText.equals(getString(R.string.no_track))) {
				stateText = getString(R.string.listening_to, nowPlayingItemText);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				// Remote items also append their uri, separated by one space from any text before
				// it.
				if (currentItem.hasUri()) {
					if (stateText.length() > 0) {
						stateText += " ";
					}
					stateText += currentItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			stateText = getTrackDescription(playlist.getCurrentItem());
		}

		if (stateText.length() == 0) {
			//Nothing known about the playing audio, use the default text
			stateText = getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, stateText);
		
		return intent;
	}

	/**
	 * Show the indeterminate progress indicator in the refresh action menu item, if available.
	 */
	private void showRefreshProgress() {
		// Until onCreateOptionsMenu sets refreshMenuItem, the request is remembered in the flag,
		// which onSaveInstanceState also stores.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			//Signal that we want to show progress once it becomes available
			progressPending = true;
		}
	}

	/**
	 * Hide the indeterminate progress indicator in the refresh action menu item, if available.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a deferred request is not shown later.
		progressPending = false;
	}

	/**
	 * Start the playlist manager service to save the playlist to local file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.SAVE",
				null, this, Audio45614_PlaylistManager.class);

		intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", "Audio45614_playlist.json");
		// The manager reads the playlist from this static field, so it must be set before
		// startService.
		Audio45614_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void playFirstTrack(Audio45614 activity) {
		activity.playTrack(0);
	}

	static boolean clearSyncPending(Audio45614 activity) {
		activity.syncPending = false;
		return false;
	}

	static Object clearPendingTask(Audio45614 activity) {
		activity.pendingTask = null;
		return null;
	}

	/**
	 * Handle result from a started activity
	 * @param requestCode the requestCode that was passed to startActivityForResult()
	 * @param resultCode the code to indicate success status
	 * @param data intent with data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Handle the back key.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Handle the click event for the button instance passed in
	 * @param view the source view that was clicked on
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updateQueue();
					
					//Start the player
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Without a playlist the service is told to play index 0; PLAYER_TYPE 1
					// matches the value onStart binds with.
					intent.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// The command goes to the service only when it holds this playlist. Otherwise the
				// local cursor moves and the rows are redrawn without playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceTrigger.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				//The new shuffle mode is not applied
				ShuffleMode shuffleMode;
				
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				//Get the repeat mode so we can pick and apply new one
				RepeatMode repeatMode = getRepeatMode();
				
				// Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF.
				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;	
						
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Handle callback for user selecting an option from the context menu for an item in the list.
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		// The item id carries the raw list position set in onCreateContextMenu. Adding listOffset
		// turns it into a playlist index, the same sum used when the menu was built.
		int position = item.getItemId();
		// -1 marks an item without a position, which the superclass handles.
		if (position != -1) {
			position += listOffset;
			
			// Groups 1 to 4 are the ones onCreateContextMenu adds; an unlisted group goes to the
			// superclass.
			switch (item.getGroupId()) {
				case 1:
					// The flags are checked again here, so a disabled action does nothing even if
					// its item exists.
					if (ringtoneEnabled) {
						//Set the selected episode as the ringtone
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				
				case 2:
					if (notificationEnabled) {
						//Set the selected episode as the notification sound
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmEnabled) {
						//Set the selected episode as the alarm sound
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (shareEnabled) {
						//Get episode for current selection and share it with other apps
						Intent intent = null;
						
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);

							if (audioItem != null) {
								String title = getTrackDescription(audioItem);

								if (title.length() == 0) {
									title = getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeId));
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case 6:
					//Show track info on episode
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							pendingTrackInfoItem = audioItem;
							// Dialog 3 is the progress dialog, and onPrepareDialog starts the load
							// for pendingTrackInfoItem, so that field is set first.
							showDialog(3);
						}						
					}
					break;
					
				case 11:
					//Cache the file and play it when done
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Live streams and non-cacheable items are never downloaded.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								// The third argument matches the AUTOPLAY extra of the intent path
								// below: true here, false for group 12.
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								// Without a bound cache service, the download request goes through
								// a started-service intent.
								Intent intent = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
					
				case 12:
					//Cache the file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
					
				case 13:
					//Cancel the download if any is in progress
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
					
				case 14:
					//Start playing the sound
					playTrack(position);
					break;

				case 15:
					//Start playing the sound
					playTrack(position);
					break;
					
				case 18:
					//Reset the cache entry, stopping the service first if it is the current item
					if (this.audioService != null && playlist != null) {
						boolean needRefresh = false;
						
						// Only an item that is current in the playlist the service holds resets
						// the player first; for any other item the cache entry is reset directly.
						boolean isCurrentItem = (playlist.isSameAs(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (isCurrentItem) {
							this.audioService.updateQueue();
							this.audioService.setAutoStart(false);
							
							this.audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							needRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							needRefresh = true;
						}
						
						if (needRefresh) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				case 16:
					//Pause the service if it is the episode currently selected
					if (this.audioService != null && playlist != null) {
						// Pause, like stop in group 17, applies only to the service's current item
						// of this playlist; other rows are ignored.
						boolean isCurrentItem = (playlist.isSameAs(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (isCurrentItem) {
							this.audioService.updateQueue();
							this.audioService.setAutoStart(false);

							startService(new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass()));
						}
					}
					break;
					
				case 17:
					//Stop the service if it is the episode currently selected
					if (this.audioService != null && playlist != null) {
						boolean isCurrentItem = (playlist.isSameAs(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (isCurrentItem) {
							this.audioService.updateQueue();
							this.audioService.setAutoStart(false);

							startService(new Intent(audioService.getStopAction(),
									null, this, audioService.getClass()));
						}
					}
					break;
					
				case 19:
					//Delete the file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}					
					}
					break;
					
				default:
					// Unknown groups return whatever the superclass says and skip the handled
					// flag.
					return super.onContextItemSelected(item);
			}
			// Every listed group reports handled, even when its action was skipped for a disabled
			// flag or a missing playlist.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Handle Activity.onCreate event by restoring persisted values.
	 * @param savedInstanceState the bundle with previously persisted state or null if none
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		//Set the theme into context object
		int requestedTheme = this.themeId;
		if (requestedTheme == -1) {
			requestedTheme = ActionBarUtils.getThemeId(this);
		}
		this.themeId = requestedTheme;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarUtils.applyStyle(actionBar, false, themeProvider.getStyle(this, "classic"));
			ActionBarUtils.applyTitle(this, actionBar, themeId);
		}
		
		//Register context menu to use with ListView
		ListView listView = getListView();
		// Context menus work on list positions, which onCreateContextMenu and
		// onContextItemSelected resolve with listOffset.
		registerForContextMenu(listView);
		
		//Whether track info is showing or being loaded
		boolean restoringTrackInfo;
		
		if (savedInstanceState != null) {
			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// Non-null when a track info load was running as the state was saved; together with
			// ShowingTrackInfo it decides how stale a loaded playlist may be.
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackInfoItem != null || trackInfoShowing;
			
			//Initialize saved values from last session
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			// Restored so a refresh started before recreation shows its progress once the menu
			// exists.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		//We do not sync automatically with background service until playlist has been reloaded
		syncPending = false;

		//Check if playlist manager service is working first
		if (!Audio45614_PlaylistManager.isLoadingOrExpanding(this)) {
			long maxStale = 0;

			// Expandable playlists load asynchronously from the saved file; fixed ones are built
			// synchronously from resources.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio45614_track_types, R.array.Audio45614_track_files);

			if (playlistIsExpandable) {
				//Indicate that we have a menu option to refresh
				needRefreshAction = true;

				//Load a saved playlist up to a day old, or load it no matter its age when track info is being restored
				if (!trackInfoShowing && !restoringTrackInfo) {
					// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; this fits in an int before
					// widening to long.
					maxStale = 1000 * 60 * 60 * 24;
				}

				startPlaylistLoad(maxStale);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);

				playlist = builder.setId("Audio45614/playlist_381324_416246_45614")
						.setTracks(this, R.array.Audio45614_track_files, R.array.Audio45614_track_titles, R.array.Audio45614_track_descriptions, R.array.Audio45614_track_types)
						.setSource(PlaylistSource.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();

				// The list is filled at once because no broadcast arrives for a synchronously
				// built playlist.
				updateList(listView);
			}
		} else {
			// A restored bundle already carries these flags; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				//Indicate we need a menu option to refresh when the playlist can be expanded
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio45614_track_types, R.array.Audio45614_track_files);
			}
			
			// A running expansion shows the progress, deferred until the refresh item exists.
			if (Audio45614_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		

		//Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		//Keep track of current rotation so we can determine whether we are in background
		ScreenHelper.apply(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
		    displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Handle context menu creation event
	 * @param menu the ContextMenu
	 * @param view the view for which the context menu is being viewed
	 * @param menuInfo the menu info for the context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The cast holds for the ListView registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;

		// Positions outside the playlist get no menu entries.
		if (playlist != null && playlist.isValidIndex(position)) {

			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);		
			}

			// Hidden without telephony, matching the check that setAsRingtone repeats.
			if (ringtoneEnabled && hasTelephony()) {
				// The raw list position is stored. onContextItemSelected adds listOffset itself,
				// so it must not be added here.
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Create a dialog we are going to present to the user.
	 * @param id the id of dialog to create
	 * @return the Dialog instance
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog ids: 0 is about, 2 is track info, and 3 is the progress shown while track
			// info loads.
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			case 2:
				// The view is kept because onPrepareDialog and onSaveInstanceState read its
				// children.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,  null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissFlagOnClick(this))
					.setOnCancelListener(new DismissFlagOnCancel(this));
				dialog = builder.create();
				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelTaskOnDismiss with this activity.
				progressDialog.setOnCancelListener(new CancelTaskOnDismiss(this));
				break;
			
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Create the options menu
	 * @param menu the options menu instance
	 * @return true if menu has been populated
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					// The share intent is built once here, so it reflects the playing state at the
					// time the menu was created.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		//Add default options menus
		inflater.inflate(R.menu.default_options_menu, menu);
		
		//Handle refresh menu option
		if (needRefreshAction) {
			// The refresh item exists only for expandable playlists; a progress request made
			// before this point is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			// Cleared so showRefreshProgress defers instead of touching a removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handle Activity.onDestroy by stopping the audio service unless a configuration change is
	 * going on, cancelling the track info task and releasing references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		// configChanging comes from onRetainNonConfigurationInstance, so recreation for a
		// configuration change leaves playback running.
		if (audioService != null && !configChanging) {
			if (audioService.isPlaying()) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		}
		
		if (trackInfoLoader != null) {
			// cancel(true) lets the running load be interrupted.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrackInfoItem = null;

		audioService = null;

		//Unbind drawables from all the views
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Handle list item click and start playing the selected track.
	 * @param l the ListView where the click event originated 
	 * @param v the view instance of list item, e.g. the container for the item that was clicked on
	 * @param position the position in the list that was clicked on
	 * @param id the row id of the item
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//Get the media file represented by the selected index
		int trackIndex = position + listOffset;
		
		// A negative index, possible only with a negative offset, is ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handle user selection from items in the option menu, e.g. next, previous, etc.
	 * @return true if user selection was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
				
			case R.id.refresh:
				// Saved first so updateList can return to this position after the expanded
				// playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			
			case R.id.share:
				//Share to 3rd party app
				startActivity(createShareIntent());
				handled = true;
				break;

			// handled stays false, so these items fall through to ActionBarUtils and the
			// superclass.
			case R.id.shuffle_mode_on:
			case R.id.shuffle_mode_off:
				//The new shuffle mode is not applied
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

				if (item.getItemId() == R.id.shuffle_mode_on) {
					shuffleMode = ShuffleMode.SHUFFLE;
				}

				break;
				
			case R.id.repeat_mode_off:
				// Repeat items count as handled only with a playlist; without one they fall
				// through too.
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
				
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		if (!handled	) {
			handled = ActionBarUtils.handleMenuItem(this, item);
		}
		
		return handled || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handle Activity.onPause by stopping the audio service when the activity is left without
	 * a rotation, and saving the current list position.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Playback stops when the activity pauses with the rotation it was created with. A pause
		// caused by rotating sees a different rotation and keeps playing.
		if (audioService != null) {
			if (audioService.isPlaying()) {
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				if (display != null) {
					int rotation = display.getRotation();
					if (displayRotation == rotation) {
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
		}

		// Saved on every pause, so the position survives whether or not the activity returns.
		saveListPosition();
		// Cleared on every pause; onRetainNonConfigurationInstance sets it again after onStop when
		// the activity is being recreated.
		this.configChanging = false;
	}

	/**
	 * Update the dialog presentation just before it is displayed.
	 * @param id the id of prepared dialog to update
	 * @param dialog the prepared dialog instance
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional field shows its heading, line and text only when non-empty; otherwise all
		// three are GONE so no empty section remains.
		if (id == 2) {
			// Without trackInfoShowing the dialog keeps whatever it showed before; the fields come
			// from the saved bundle or the load callbacks.
			if (trackInfoShowing && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text is laid out.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The loader is picked by item kind: live streams, bundled assets, or other uris.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getStreamType().isLive()) {
					//Connect to the event when loading is done
					AudioQueueMetadataListener receiverListener = new AudioQueueMetadataListener(this, item);

					RemoteTrackLoader loaderTask = new RemoteTrackLoader(receiverListener);
					// Stored so onDestroy can cancel the load.
					trackInfoLoader = loaderTask;
					loaderTask.execute(item.getUri());
				} else {
					//Connect to the event when loading is done
					TrackInfoCallback receiverListener = new TrackInfoCallback(this, item);

					if (item.isAsset()) {
						//Read the metadata from the bundled asset
						MetadataLoadTask loaderTask = new MetadataLoadTask(receiverListener);
						trackInfoLoader = loaderTask;
						try {
							String audioItemUri = item.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							// With a folder, the asset path is folder/uri; for example, "sounds"
							// and "a.mp3" give "sounds/a.mp3". A null or empty folder, or a playlist
							// still loading, uses the uri alone.
							if (audioFolder != null && !"".equals(audioFolder)) {
								audioItemUri = audioFolder + "/" + audioItemUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(audioItemUri);

							loaderTask.execute(afd);
						} catch (IOException e) {
							// On failure the state is cleared first and the fallback is posted, so
							// it runs after onPrepareDialog returns.
							e.printStackTrace();

							trackInfoLoader = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoFallback(this, item));
							}
						}
					} else {
						//Go ahead and start the stream
						StreamTrackLoader loaderTask = new StreamTrackLoader(receiverListener);
						trackInfoLoader = loaderTask;
						loaderTask.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// Without a pending item there is nothing to load, so the error is posted the
					// same way.
					handler.post(new TrackInfoErrorNotifier(this));
				}
			}
		}
	}
	
	/**
	 * Populate the view with control states just before displaying the menu.
	 * @param menu the menu instance to prepare
	 * @return true if menu has been prepared
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();

				int repeatItemId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}

				MenuItem activeRepeatItem = subMenu.findItem(repeatItemId);
				if (activeRepeatItem != null) {
					activeRepeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Re-expand or reload the playlist when the activity is restarted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			
			// EXPANDED re-expands from resources, SAVED reloads the file if it is under a day old,
			// and any other status does nothing.
			PlaylistStatus status = Audio45614_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(1000*60*60*24);
			}
		}
	}
	
	/**
	 * Load the list state from existing data.
	 * @param savedInstanceState the bundle with previously persisted state or null if none
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied and cleared in onResume, after onCreate has set up the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restore the list state on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	/**
	 * Note that the activity is being recreated for a configuration change
	 * @return the Object to save as non-config instance state
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The platform calls this only when recreating for a configuration change, so onDestroy
		// and onUserLeaveHint keep playback running.
		this.configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save the position of this list and the track info state.
	 * @param outState the bundle instance to write state into
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field, so onResume of this same instance reapplies it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Written only while a load is pending; onCreate treats its presence as a load to resume.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		//Save track items if track info is showing
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Read from the live view so the restored dialog opens at the same scroll offset.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Stored even when no dialog shows, so the values always survive recreation.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		//Save flags so we can add action bar items when activity is initialized
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * When activity is starting bind to the audio service and register the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarUtils.refreshDisplayOptions(getSupportActionBar(), themeId);
		playbackType = PodcastPreferences.getStreamType(this);
		
		// Both flags are checked, so a bind already requested by playTrack is not repeated.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			// Binding uses the START action and PLAYER_TYPE 1, the same type the play button
			// sends.
			Intent intent = new Intent("com.solneria.toquesparawhatsapp.soundboard.action.START", null, this, SoundboardService.class);
			intent.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		// Registered here and unregistered in onStop; the null checks keep a receiver from being
		// registered twice.
		if (audioServiceReceiver == null) {
			//Set up listening for audio service broadcasts
			IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.audioServiceReceiver = new Audio45614_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			//Set up listening for ringtone service states
			IntentFilter ringtoneFilter = new IntentFilter("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.ringtoneReceiver = new Audio45614_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			//Set up listening for playlist manager states
			IntentFilter playlistFilter = new IntentFilter("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.playlistReceiver = new Audio45614_PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * Handle Activity.onStop by saving the playlist, cancelling the running task, unbinding
	 * the service and unregistering the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistIsExpandable) {
			// Skipped while the manager is saving or expanding; expandPlaylist already asks for a
			// save after expanding.
			if (!Audio45614_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (this.cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (serviceBound || bindRequested) {
			// Both flags are reset so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// View references are dropped and looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}

	/**
	 * Handle notification that user is navigating away from activity by stopping the audio
	 * service unless a configuration change is going on.
	 */
	@Override
	protected void onUserLeaveHint () {
		// Same rule as onDestroy: leaving the activity stops playback unless it is being
		// recreated.
		if (audioService != null && !configChanging) {
			if (audioService.isPlaying()) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		}
	}
	
	/**
	 * Get the descriptive text to use for sharing.
	 * @param currentTrack the audio item from playlist
	 * @return the "listening to" text for the track
	 */
	private String getTrackDescription(AudioItem currentTrack) {
		String title = "";
		
		if (currentTrack != null) {
			title = currentTrack.getTitle();

			// An untitled track is described by its uri alone, or by an empty string when the uri
			// is empty too.
			if (title == null || title.length() <= 0) {
				title = currentTrack.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = currentTrack.getUri();
				}
			} else {
				String artist = currentTrack.getArtist();
				String album = currentTrack.getAlbum();
				String year = currentTrack.getYear();

				boolean hasArtist = !(artist == null || artist.length() <= 0);
				boolean hasAlbum = !(album == null || album.length() <= 0);
				boolean hasYear = !(year == null || year.length() <= 0);

				// For example, title "Song" with artist "A", no album and year "Y" gives "Song (A,
				// Y)"; with none of the three the title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					title = title + " (";
					
					if (hasArtist) {
						title = title + artist;
	
						if (hasAlbum) {
							title = title + ", " + album;
						}

						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasAlbum) {
						title = title + album;

						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}
					
					title = title + ")";
				}

				// Remote items also carry their uri after a space.
				if (currentTrack.hasUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += currentTrack.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, title);
	}

}
