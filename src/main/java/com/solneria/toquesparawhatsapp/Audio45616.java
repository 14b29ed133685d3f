/*
 * Shows a list of sound tracks, plays them through a bound audio service, and lets the user set a
 * track as ringtone, notification or alarm sound, share it, or view its metadata. In onCreate the
 * playlist is either built straight from resource arrays or, when those arrays mark it expandable,
 * requested from Audio45616_PlaylistManager, whose answer comes back as a broadcast. Playback
 * commands go out as startService intents built from the service's action strings. The playlist
 * object is shared with the service and re-synced before each play. onStart binds the service and
 * registers three receivers, and onStop undoes exactly those steps. Track metadata flows from the
 * context menu through a progress dialog whose preparation starts a loader; the loader's callback
 * fills the trackInfo fields that the info dialog then displays.
 */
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Audio45616 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debug = true;
	
	/**
	 * -1 marks the theme as not yet resolved; onCreate replaces it with ActionBarUtils.getThemeId,
	 * and the value later picks the default title used in share text.
	 */
	int theme = -1;
	
	/**
	 * Static, so every instance of this activity shares one helper; it supplies the "classic"
	 * action bar style in onCreate.
	 */
	private static ThemeHelper helper = new ThemeHelper();
	
	/**
	 * Each receiver reference is non-null only between its registration in onStart and its
	 * unregistration in onStop, and the null checks in onStart keep a receiver from being
	 * registered twice.
	 */
	private Audio45616_AudioServiceReceiver audioServiceReceiver;
	
	private Audio45616_SetRingtoneReceiver ringtoneReceiver;
	
	private Audio45616_PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Overwritten in each onStart from PodcastPreferences.getStreamType, so the STREAM initializer
	 * holds only until the first start.
	 */
	private StreamType playbackMode = StreamType.STREAM;

	/**
	 * One Toast is reused so that tapping the repeat indicator several times replaces the shown
	 * text instead of queuing a new toast per tap.
	 */
	private Toast toast = null;
	
	// Service binding
    boolean serviceBound = false;
    
    /**
     * Set just before bindService in playTrack and onStart. onStop unbinds when either this or
     * serviceBound is set, then clears both, so a bind that was requested but never connected is
     * still released.
     */
    private boolean bindRequested = false;

    /**
     * Null until the service connection delivers the bound service, and set back to null in
     * onDestroy; the code here checks it for null before use.
     */
    AudioService audioService;
    
    /**
     * The four enable flags are checked both when the context menu is built and when an item is
     * handled, so turning one off removes the entry and also ignores a stale selection.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;
    
    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled = true;
    
    boolean currentTimeHidden = false;
    
    Runnable updateRunnable = new ProgressUpdateTask(this);
    
    /**
     * Created when the activity is constructed, so it posts to the UI thread; onPrepareDialog uses
     * it to defer error and fallback work until after dialog preparation returns.
     */
    private final Handler handler = new Handler();
    
    /**
     * Points at the refresh action only after onCreateOptionsMenu has run with needRefreshAction
     * set; otherwise it is null, and showRefreshProgress falls back to progressPending.
     */
    private MenuItem refreshMenuItem;

    private boolean progressPending;

    /**
     * Decides whether the refresh menu item is kept. It is set when the playlist is expandable and
     * is saved in the bundle so a recreated activity keeps the same menu.
     */
    private boolean needRefreshAction;
    
    /**
     * The display rotation captured in onCreate. onPause compares the current rotation with it to
     * tell a rotation (playback continues) from leaving the screen (playback stops).
     */
    private int rotation = -1;
    
    Playlist playlist;
    
    /**
     * Added to adapter positions to turn a list row into a playlist index; with its default of 0
     * the two are equal.
     */
    private int listOffset;
    
    /**
     * Cancelled with interruption in onStop and then cleared.
     */
    private AsyncTask<?, ?, ?> loadTask;
    
    /**
     * True when the track resource arrays describe an expandable playlist. It selects loading
     * versus building in onCreate and gates saving in onStop and reloading in onRestart, and it is
     * kept in the bundle across recreation.
     */
    private boolean playlistIsExpandable;
	
	/**
	 * Carries the ListView's saved scroll state from onRestoreInstanceState to onResume, where it
	 * is applied once and cleared.
	 */
	private Parcelable listState;
	
	/**
	 * The item whose metadata is being fetched. It is non-null from the moment the track-info
	 * action is chosen until the loader finishes or fails, and it is written to the bundle so a
	 * recreated activity can resume the fetch.
	 */
	AudioItem trackInfoItem;
	
	Object pendingOperation;
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int DIALOG_ABOUT = 0;
    
    static final int DIALOG_TRACK_INFO = 2;
    
    static final int DIALOG_PROGRESS = 3;

    /**
     * Context menu actions travel as the menu item's group id, while the item id carries the list
     * row; onContextItemSelected switches on the group.
     */
    private static final int CONTEXT_MENU_ACTION_SET_RINGTONE = 1;

    private static final int CONTEXT_MENU_ACTION_SET_NOTIFICATION = 2;

    private static final int CONTEXT_MENU_ACTION_SET_ALARM = 3;

    private static final int CONTEXT_MENU_ACTION_SHARE = 4;

    private static final int CONTEXT_MENU_ACTION_VIEW_TRACK_INFO = 6;

    private static final int CONTEXT_MENU_ACTION_DOWNLOAD_AND_PLAY = 11;

    private static final int CONTEXT_MENU_ACTION_DOWNLOAD = 12;

    private static final int CONTEXT_MENU_ACTION_CANCEL_DOWNLOAD = 13;

    private static final int CONTEXT_MENU_ACTION_PLAY_AND_CLOSE_LIST = 14;

    private static final int CONTEXT_MENU_ACTION_PLAY_AND_STAY = 15;

    private static final int CONTEXT_MENU_ACTION_PAUSE = 16;

    private static final int CONTEXT_MENU_ACTION_STOP = 17;

    private static final int CONTEXT_MENU_ACTION_MARK_UNPLAYED = 18;

    private static final int CONTEXT_MENU_ACTION_REMOVE_FROM_CACHE = 19;
    
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the non-private ones are
     * also reachable from other classes in the package.
     */
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";

    static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";

    static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";

    static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";

    static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";

    static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    private static final String STATE_STATUS_TEXT = "StatusText";

    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

    private static final String STATE_NEEDS_REFRESH_ACTION = "NeedRefreshAction";

    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Keys in the activity-private preferences from getPreferences, written by saveListPosition
     * and read by refreshList.
     */
    private static final String PREFS_LIST_INDEX = "listIndex";

    private static final String PREFS_LIST_TOP = "listTop";

    /**
     * Name of a separate shared preferences file that holds only the repeat mode, so the mode is
     * read through getSharedPreferences with this name rather than getPreferences.
     */
    private static final String PREFS = "com.solneria.toquesparawhatsapp.SoundBoardActivity";

    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

    /**
     * True while the track-info dialog should display content. onPrepareDialog fills the view only
     * when it is set, and it is saved in the bundle.
     */
    boolean showingTrackInfo;

    /**
     * Set in onRetainNonConfigurationInstance, which runs during a configuration change after
     * onPause, and cleared in the next onPause. While set, onDestroy and onUserLeaveHint do not
     * send the stop action, so playback survives a recreation.
     */
    private boolean retainingConfig;

    /**
     * Hands the item at index to SetRingtoneService as a ringtone, notification or alarm sound.
     * The result comes back later as a broadcast to SetRingtoneReceiver. It requires mounted
     * external storage, a playlist, a valid index and a non-live item. A ringtone
     * is refused on devices without telephony. soundType must
     * be one of the three RingtoneManager types, because getTypeLabel throws for anything else.
     */
    private void setAsSound(int index, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // The isValidIndex check keeps getItem from being called with an out-of-range
                // index, so a bad row ends in the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getStreamType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra
                                ("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra
                                ("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra
                                ("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_TYPE",
                                        soundType);

                        // The service runs apart from the activity; its result reaches the
                        // RINGTONE_SET or ERROR filter that onStart registers for
                        // ringtoneReceiver.
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getTypeLabel is evaluated here too, so an unknown soundType throws even when storage
            // is missing.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds share text from an item. With title "Song", artist "A" and year "Y" it gives
     * "Song (A, Y)", and a remote item appends " " plus its URI. Without a title, only the URI is
     * used. The text is always passed through R.string.listening_to, even when it is empty or the
     * item is null.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String name = item.getTitle();
            if (name != null && name.length() > 0) {
                text = name;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesis lists artist, album and year in that order with ", " between the
                // parts present; artist "A" and year "Y" with no album give "Song (A, Y)", and
                // album "B" alone gives "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // The URI follows the title part after a space, so a remote item titled "Song"
                // with no other tags and URI U yields "Song U".
                if (item.hasUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // With no usable title the URI alone becomes the text; if it is also null or
                // empty, text stays "" and is still formatted into R.string.listening_to.
                name = item.getUri();
                if (name != null && name.length() > 0) {
                    text = item.getUri();
                }
            }
        }

        String whatText = getString(R.string.listening_to, text);
        return whatText;
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist. maxAge is in milliseconds.
	 * The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
        Intent managerIntent =
                new Intent("com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.action.LOAD",
                        null, this, Audio45616_PlaylistManager.class);
                managerIntent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME",
                        "Audio45616_playlist.json");
                managerIntent.putExtra(
                        "com.solneria.toquesparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        // The file name matches the one in expandPlaylist and savePlaylist, so loading, expanding
        // and saving all work on the same JSON file.
        startService(managerIntent);
    }
	
	/**
	 * Binds the current playlist to the list and restores the saved scroll position. The first
	 * call installs a PlaylistAdapter, and later calls swap the playlist into the existing
	 * adapter. When restoringPlayback is set, it may also start playback and then clears the flag
	 * so this happens once. A null listView makes the whole call do nothing.
	 */
	void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio45616));
            } else {
                // The cast assumes the installed adapter is the PlaylistAdapter created above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing has been saved
                // yet.
                int startIndex = settings.getInt(PREFS_LIST_INDEX, 0);
                int listTop = settings.getInt(PREFS_LIST_TOP, 0);
                getListView().setSelectionFromTop(startIndex, listTop);
            }

            if (restoringPlayback && playlist != null && audioService != null) {
                boolean audioServiceIsUsed = playlist.isSameAs(audioService.getPlaylist());
                // Playback restarts at track 0 when the service is stopped, or when it is playing
                // a playlist that is not the same as this one; if it is already playing this
                // playlist, the current track is left alone.
                if (audioService.isStopped() || (audioService.isPlaying() && !audioServiceIsUsed)) {
                    playTrack(0);
                }
                restoringPlayback = false;
            }
        }
    }
	
	/**
	 * Applies the mode to the service and playlist and then persists it, so a later getRepeatMode
	 * reads the new value back from preferences. commit writes synchronously. A null or empty
	 * toastText skips the toast, which is how the options-menu path stays silent.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }
	
	private TextView trackTitleView;
	
	SeekBar seekBar;
    
	TextView currentTimeView;
	
	private String statusText;
	
	/**
	 * Keeps the text in statusText so onSaveInstanceState can store it. The view is looked up
	 * lazily and cached; playTrack and onStop null the cache, so the next call finds the view
	 * again.
	 */
	void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
	
	/**
	 * The time line under the title line; the view is looked up once and cached.
	 */
	static void setCurrentTimeText(Audio45616 activity, String text) {
        if (activity.currentTimeView == null) {
            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
        }
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setText(text);
        }
    }
	
	static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for it
	 * exists on disk; with no bound cache service it answers false even if a file exists.
	 */
	boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }
	
	private ImageView albumArtView;
	
	/**
	 * Makes trackRow the playlist's current index and reads the item from the adapter at the same
	 * row, so the adapter row and the playlist index must refer to the same track. The service
	 * gets the playlist and a fresh queue, with autostart off, before the play action and
	 * TRACK_INDEX are sent. Nothing is sent if the row has no item or no service is bound.
	 */
	final void playTrack(int trackRow) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackRow);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackRow);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updateQueue();

            audioService.setAutoStart(false);

            Intent startIntent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", trackRow);

            startService(startIntent);

            // Dropping the cached title view makes the next setStatusText look the view up again.
            trackTitleView = null;
            
            // Binding with the same intent. bindRequested keeps onStart from issuing a second
            // bind.
            if (!serviceBound) {
                bindRequested = true;
                bindService(startIntent, audioServiceConnection,
                        BIND_AUTO_CREATE);
            }
        }

    }
	
	/**
	 * Gives newPlaylist to the service while keeping its place in the track it is on. If the
	 * service already holds a playlist that is not the same as newPlaylist and is another object
	 * than this activity's playlist, the service is left untouched. A null service or null
	 * newPlaylist does nothing.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                if (audioServicePlaylist != playlist) {
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own current index is trusted only if it is valid and still
                    // points at the item the service is playing. Otherwise the playing item is
                    // searched for in newPlaylist, first with indexOf and then by URI. For
                    // example, if the service plays Y while its index 2 holds X, and Y sits at 5
                    // in newPlaylist, trackIndex becomes 5.
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameTrack(
                            audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A result of -1 or any other invalid index leaves newPlaylist's own current
                    // index as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Runs whenever the service held a playlist, so its source carries over even when
                // the index was not remapped.
                newPlaylist.setSource(audioService.getPlaylistSource());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updateQueue();
        }
    }
	
	/**
	 * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM map to labels; any other value throws
	 * IllegalArgumentException, which propagates to the caller.
	 */
	private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }
	
	/**
	 * Builds a playlist with the fixed id but no tracks and hands it to the manager through the
	 * static setCurrentPlaylist, because the intent carries only resource array ids. The manager
	 * fills in tracks from those arrays in the background and then saves to the JSON file, and the
	 * refresh spinner is shown meanwhile. If the builder returns null, a toast is shown and the
	 * list is refreshed with whatever playlist is current.
	 */
	final void expandPlaylist() {
        Intent managerIntent =
                new Intent("com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Audio45616_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist defaultPlaylist = builder.setId("Audio45616/" + "playlist_381324_416246_45616")
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (defaultPlaylist != null) {
            Audio45616_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
            managerIntent.putExtra
                    ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio45616_track_files);
            managerIntent.putExtra
                    ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio45616_track_titles);
            managerIntent.putExtra
                    ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio45616_track_descriptions);
            managerIntent.putExtra
                    ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio45616_track_types);
            managerIntent.putExtra
                    ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME",
                            "Audio45616_playlist.json");
            managerIntent.putExtra
                    ("com.solneria.toquesparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(managerIntent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
	
	/**
	 * The stored preference wins. With no stored value the default name OFF is used, and a stored
	 * name that is not a RepeatMode constant makes valueOf throw. The playlist, service and OFF
	 * fallbacks apply only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (settings != null) {
            String modeName = settings.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Yields ShuffleMode.SEQUENTIAL, which is the value onCreate, expandPlaylist and the shuffle
     * indicator receive.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Stores the first visible row and its pixel offset; if row 7 is first and scrolled 30 px
     * above the top, it saves 7 and -30, and refreshList restores the same view with
     * setSelectionFromTop. An empty list saves offset 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(PREFS_LIST_INDEX, listIndex);
                editor.putInt(PREFS_LIST_TOP, listTop);
                editor.commit();
            }
        }
    }

    /**
     * The same connection instance is used for every bindService and for unbindService in onStop,
     * which must receive the object that was bound.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    
    boolean cacheServiceBound;
    
    /**
     * The playlist is published through the static setCurrentPlaylist before the intent starts the
     * manager, because the intent names only the file to write.
     */
    final void savePlaylist() {
        Intent managerIntent =
                new Intent("com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.action.SAVE",
                        null, this, Audio45616_PlaylistManager.class);
        managerIntent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME",
                "Audio45616_playlist.json");

        Audio45616_PlaylistManager.setCurrentPlaylist(playlist);

        startService(managerIntent);
    }
    
    /**
     * True when a service is bound and holds a playlist the same as this one; prev and next then
     * go through the service instead of moving the local index.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }
    
    /**
     * A missing TelephonyManager counts as a phone, so a ringtone is refused only when the phone
     * type is reported as PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean isPhone = telManager == null ||
                telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return isPhone;
    }
    
    /**
     * While the service is active, the text is the now-playing title (unless it equals the
     * no_track string) followed by the current item's URI. Otherwise it is the playlist's current
     * item run through describeItem. If both give nothing, the default action bar title is used.
     * The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
    	String whatText = "";

        if (audioService != null && audioService.isActive()) {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                whatText = getString(R.string.listening_to, name);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasUri()) {
                if (whatText.length() > 0) {
                    whatText += " ";
                }
                whatText += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                whatText = describeItem(item);
            }
        }
        if (whatText.length() == 0) {
            whatText = getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, theme));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, whatText);
        return shareIntent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressPending.
     * onCreateOptionsMenu applies it once the menu is built, and the flag is also saved across
     * recreation.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clearing progressPending too means a spinner requested before the menu existed is dropped
     * once this runs, as it does in onStop.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    boolean restoringPlayback;

    private ServiceConnection cacheServiceConnection = new Audio45616_CacheServiceConnection(this);

    private EventDispatcher blinkDispatcher = new EventDispatcher(new BlinkIndicatorTask(this));

    /**
     * Non-null only while the cache service is bound. When it is null, the download and delete
     * actions fall back to sending intents to AudioCacheService instead of calling it.
     */
    AudioCacheService cacheService;
	
	@Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Play re-syncs the playlist with the service and starts at the playlist's current index (0
	 * without a playlist) with player type 1. Pause and stop send only the action. Prev and next
	 * let the service move when it is playing this playlist; otherwise they move the local index
	 * and redraw the list so the highlight follows.
	 */
	@Override
	public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updateQueue();
                    Intent startIntent =
                            new Intent(audioService.getPlayAction(), null, this,
                                    audioService.getClass());
                            startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX",
                                    (playlist != null ? playlist.getCurrentIndex() : 0));
                            
                            startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);

                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(startIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceTrigger.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                String toastText;
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    toastText = getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    toastText = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Tapping cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // persisted by setRepeatMode with a toast naming the new mode.
                RepeatMode mode = getRepeatMode();
                String toastText = "";
                switch (mode) {
                    case OFF:
                        toastText = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, toastText);
                        break;
                    case ONE_TRACK:
                        toastText = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, toastText);
                        break;
                    case ALL_TRACKS:
                        toastText = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, toastText);
                        break;
                }
            }
        }
    }
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id holds the list row that onCreateContextMenu stored from info.position, and
        // listOffset turns it into a playlist index; an id of -1 goes straight to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_ACTION_PLAY_AND_CLOSE_LIST:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_ACTION_PLAY_AND_STAY:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_ACTION_PAUSE:
                    // Pause and stop act only when the service is playing this playlist and the
                    // chosen row is its current track; otherwise the selection is consumed without
                    // effect.
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updateQueue();
                        audioService.setAutoStart(false);

                        Intent startIntent =
                                new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());

                        startService(startIntent);
                    }
                    break;
                case CONTEXT_MENU_ACTION_STOP:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updateQueue();
                        audioService.setAutoStart(false);

                        Intent startIntent =
                                new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());

                        startService(startIntent);
                    }
                    break;

                // Only cacheable, non-live items are downloaded. A bound cache service is called
                // directly, and the third argument mirrors the AUTOPLAY extra used on the intent
                // path: true here, false for the plain download below.
                case CONTEXT_MENU_ACTION_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null && playlistItem.isCacheable() &&
                                !playlistItem.getStreamType().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(playlistItem.getUri(), false, true);
                            } else {
                                Intent startIntent =
                                        new Intent
                                                ("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD",
                                                        null,
                                                        getApplicationContext(),
                                                        AudioCacheService.class);
                                startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI",
                                        playlistItem.getUri());
                                startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY",
                                        true);
                                startService(startIntent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_ACTION_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null && playlistItem.isCacheable() &&
                                !playlistItem.getStreamType().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(playlistItem.getUri(), false, false);
                            } else {
                                Intent startIntent =
                                        new Intent
                                                ("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD",
                                                        null,
                                                        getApplicationContext(),
                                                        AudioCacheService.class);
                                startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI",
                                        playlistItem.getUri());
                                startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY",
                                        false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; with none, the action is consumed and
                // nothing happens.
                case CONTEXT_MENU_ACTION_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            cacheService.cancelDownload(playlistItem.getUri());
                        }
                    }
                    break;

                case CONTEXT_MENU_ACTION_REMOVE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(playlistItem.getUri());
                            } else {
                                Intent startIntent =
                                        new Intent
                                                ("com.solneria.toquesparawhatsapp.AudioCache.action.DELETE",
                                                        null,
                                                        getApplicationContext(),
                                                        AudioCacheService.class);
                                startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI",
                                        playlistItem.getUri());
                                startService(startIntent);
                            }
                        }
                    }
                    break;

                // For the service's current track the playback position is reset and the cached
                // progress set to 0. For any other row only the cached progress is reset, which
                // needs a bound cache service, and the list is redrawn only if something changed.
                case CONTEXT_MENU_ACTION_MARK_UNPLAYED:
                    if (audioService != null && playlist != null) {
                        boolean invalidateList = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updateQueue();
                            audioService.setAutoStart(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            invalidateList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                                invalidateList = true;
                            }
                        }
                        if (invalidateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_ACTION_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_ACTION_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_ACTION_SET_ALARM:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // The share intent is started directly, so the system picks how to handle
                // ACTION_SEND; failures to find an item show a toast instead.
                case CONTEXT_MENU_ACTION_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(position);
                            if (playlistItem != null) {
                                String whatText = describeItem(playlistItem);
                                if (whatText.length() == 0) {
                                    whatText =
                                            getString(R.string.listening_to,
                                                    ActionBarUtils.getDefaultTitle(this, theme));
                                }
                                shareIntent =
                                        new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        whatText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case CONTEXT_MENU_ACTION_VIEW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            // The item is stored before the progress dialog is shown because
                            // onPrepareDialog reads trackInfoItem to choose and start the metadata
                            // loader.
                            trackInfoItem = playlistItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;

                default:
                    // Returning here skips handled = true, so unknown groups report whatever the
                    // superclass decides.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
	
	/**
	 * Sets up the action bar and list, restores track-info and status state from the bundle, and
	 * then chooses how the playlist arrives. If the manager is idle, an expandable playlist is
	 * loaded from its saved JSON and the result comes by broadcast; otherwise the playlist is
	 * built straight from resource arrays and shown at once. If the manager is busy, the playlist
	 * is left to the pending broadcast and only the expandable and spinner state are set.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The theme id must be known before the action bar title is applied below.
		if (theme == -1) {
            theme = ActionBarUtils.getThemeId(this);
        }
        
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarUtils.applyStyle(actionBar, false, helper.getStyle(this, "classic"));
        	ActionBarUtils.applyTitle(this, actionBar, theme);
        }
        
		ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Restore UI state, if available
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            restoringTrackInfo = showingTrackInfo;
            trackInfoItem =
                    (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                // A saved trackInfoItem means a fetch was in progress, so it counts as restoring
                // track info even when the dialog flag was false.
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString
                    (STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressPending =
                    savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEEDS_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }

        // Cleared here so that refreshList does not restart playback on a normal create.
        restoringPlayback = false;

        if (!Audio45616_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistIsExpandable = Playlist.isExpandable
                    (this, R.array.Audio45616_track_types,
                            R.array.Audio45616_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A restored track-info state passes 0 instead of one day.
                long maxAge = ((!showingTrackInfo && !restoringTrackInfo) ? 
                		DateUtils.DAY_IN_MILLIS : 0L);
                loadPlaylist(maxAge);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setId("Audio45616/" + "playlist_381324_416246_45616")
                                        .setTracks(this, R.array.Audio45616_track_files,
                                                R.array.Audio45616_track_titles,
                                                R.array.Audio45616_track_descriptions,
                                                R.array.Audio45616_track_types)
                                        .setSource(PlaylistSource.MANUAL)
                                        .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                refreshList(listView);
            }
        } else {
        	// Without a bundle the expandable flag must be computed now; with one, the restored
        	// value is kept while the manager finishes.
        	if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable
                        (this, R.array.Audio45616_track_types,
                                R.array.Audio45616_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio45616_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);

        // The rotation recorded here is the reference that onPause compares against.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
		
	}
	
	/**
	 * The header shows the item's title when the row is a valid playlist index; with no valid
	 * playlist row no actions are added. Each action is added with info.position as its item id,
	 * and onContextItemSelected adds listOffset again. The ringtone entry also requires telephony.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int row = info.position;
        row += listOffset;
        if (playlist != null && playlist.isValidIndex(row)) {
            AudioItem item = playlist.getItem(row);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(CONTEXT_MENU_ACTION_SET_RINGTONE, info.position,
                                    Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_ACTION_SET_NOTIFICATION, info.position,
                                Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ACTION_SET_ALARM, info.position,
                                Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
            	menu.add(CONTEXT_MENU_ACTION_SHARE, info.position,
                                Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }
	
	/**
	 * The track-info view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
	 * it. Cancelling the progress dialog goes through Audio45616_CancelTaskOnDismiss.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
		    
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder = builder.setTitle(R.string.track_info_dialog_title);
                builder = builder.setView(trackInfoView).setPositiveButton
                        (android.R.string.ok, new Audio45616_DismissFlagOnClick(this));
                builder = builder.setOnCancelListener(new Audio45616_DismissFlagOnCancel(this));
                dialog = builder.create();
                break;
		    
            case DIALOG_PROGRESS:
            	ProgressDialog progressDialog = new ProgressDialog(this);
            	progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio45616_CancelTaskOnDismiss(this));
                dialog = progressDialog;
                break;
		    
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
	}
	
	/**
	 * The share intent is computed once, when the menu is built, so later track changes are not
	 * reflected until the menu is created again. The refresh item survives only when
	 * needRefreshAction is set, and a spinner requested earlier through progressPending is applied
	 * as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Playback is stopped unless the activity is being recreated for a configuration change, and a
	 * running metadata loader is cancelled. References to the item, the service and the album art
	 * drawables are dropped so they do not outlive the activity.
	 */
	@Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (audioService != null && !retainingConfig &&
                audioService.isActive()) {
            Intent startIntent = new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass());
            startService(startIntent);
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }
	
	@Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
		// A negative row is ignored; the superclass is still called in every case.
		int row = position + listOffset;
        if (row >= 0) {
        	playTrack(row);
        }

        super.onListItemClick(parent, view, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
                
            // The list position is saved first so refreshList can return to the same place once
            // the expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
                
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
                
            // These two cases leave handled false, so the item goes on to
            // ActionBarUtils.handleMenuItem and then to the superclass.
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleOnMode = ShuffleMode.SHUFFLE;
                break;
                
            case R.id.shuffle_mode_off:
                ShuffleMode shuffleOffMode = ShuffleMode.SEQUENTIAL;
                break;
                
            // The repeat submenu entries need a playlist and pass a null toast text, so the choice
            // is applied silently; the checkmark follows from onPrepareOptionsMenu.
            case R.id.repeat_mode_off:
            	if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_all:
            	if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            	break;
            	
            // This entry ends with the no_current_track toast and counts as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarUtils.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
	}
	
	/**
	 * Playback is stopped on pause only when the rotation still matches the one recorded in
	 * onCreate. With rotation 0 at create and 0 now, the stop action is sent; with 1 now, a
	 * rotation is assumed and playback continues. The list position is then saved, and
	 * retainingConfig is cleared so a later retain call can set it afresh.
	 */
	@Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        if (audioService != null && audioService.isActive()) {
        	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null) {
            	int currentRotation = display.getRotation();
                if (rotation == currentRotation) {
                	Intent startIntent =
                            new Intent
                                    (audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
        }
        saveListPosition();
        retainingConfig = false;
    }
	
	/**
	 * The trackInfo strings hold the fetched metadata that onPrepareDialog shows and
	 * onSaveInstanceState preserves; a null or empty value hides that field's rows.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;

    String trackInfoArtist;
    
    String trackInfoYear;
	
    String trackInfoShoutcast;
    
    String trackInfoDescription;
    
	private View trackInfoView;
    
    /**
     * The running metadata loader, kept so onDestroy can cancel it; cleared when a fetch fails or
     * through clearTrackInfoLoader.
     */
    MetadataLoader pendingTask;
    
    /**
     * Vertical scroll of the info dialog, read from the live view in onSaveInstanceState and
     * restored from the bundle in onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * These static helpers take the activity as a parameter so that helper classes can reset its
     * package-level fields.
     */
    static void clearPendingTrackInfoItem(Audio45616 activity) {
        activity.trackInfoItem = null;
    }
    
    static void resetTrackInfoScrollY(Audio45616 activity) {
        activity.trackInfoScrollY = 0;
    }
    
    static void clearTrackInfoLoader(Audio45616 activity) {
        activity.pendingTask = null;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
            	TextView titleText = ((TextView) 
            			trackInfoView.findViewById(R.id.title_text));
                if (titleText != null) {
                    String trackTitle = trackInfoTitle;
                    // An empty or missing title shows track_has_no_title instead of a blank line.
                    if (trackTitle == null || trackTitle.length() <= 0) {
                        trackTitle = getString(R.string.track_has_no_title);
                        titleText.setText(trackTitle);
                    } else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                // Artist, album, year, shoutcast and description each follow the same rule: an
                // empty value hides the heading, line and text views, and a non-empty one fills
                // the text and makes all three visible.
                View heading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View line =
                        trackInfoView.findViewById(R.id.artist_line);
                TextView lineText = ((TextView) 
                        trackInfoView.findViewById(R.id.artist_text));
                String trackArtist = trackInfoArtist;
                if (trackArtist == null || trackArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (lineText != null) {
                        lineText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (lineText != null) {
                        lineText.setText(trackInfoArtist);
                        lineText.setVisibility(View.VISIBLE);
                    }
                }
                heading =
                        trackInfoView.findViewById(R.id.album_heading);
                line =
                        trackInfoView.findViewById(R.id.album_line);
                lineText = ((TextView) 
                        trackInfoView.findViewById(R.id.album_text));
                String trackAlbum = trackInfoAlbum;
                if (trackAlbum == null || trackAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (lineText != null) {
                        lineText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (lineText != null) {
                        lineText.setText(trackInfoAlbum);
                        lineText.setVisibility(View.VISIBLE);
                    }
                }
                heading =
                        trackInfoView.findViewById(R.id.year_heading);
                line =
                        trackInfoView.findViewById(R.id.year_line);
                lineText = ((TextView) 
                        trackInfoView.findViewById(R.id.year_text));
                String trackYear = trackInfoYear;
                if (trackYear == null || trackYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (lineText != null) {
                        lineText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (lineText != null) {
                        lineText.setText(trackInfoYear);
                        lineText.setVisibility(View.VISIBLE);
                    }
                }
                heading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                line =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                lineText = ((TextView) 
                        trackInfoView.findViewById(R.id.shoutcast_text));
                String trackShoutcast = trackInfoShoutcast;
                if (trackShoutcast == null || trackShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (lineText != null) {
                        lineText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (lineText != null) {
                        lineText.setText(trackInfoShoutcast);
                        lineText.setVisibility(View.VISIBLE);
                    }
                }
                heading =
                        trackInfoView.findViewById(R.id.description_heading);
                line =
                        trackInfoView.findViewById(R.id.description_line);
                lineText = ((TextView) 
                        trackInfoView.findViewById(R.id.description_text));
                String trackDescription = trackInfoDescription;
                if (trackDescription == null || trackDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (lineText != null) {
                        lineText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (lineText != null) {
                        lineText.setText(trackInfoDescription);
                        lineText.setVisibility(View.VISIBLE);
                        // The scroll restore is posted rather than run now, so it executes after
                        // the current dialog preparation has returned.
                        ScrollView scrollView =
                                (ScrollView)
                                        trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio45616_ScrollToPositionTask(this,
                                    scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // Chooses a loader by item kind: a live stream uses RemoteTrackLoader, an asset uses
            // MetadataLoadTask on an AssetFileDescriptor, and anything else uses StreamTrackLoader
            // on the URI. Each is stored in pendingTask before it starts so that onDestroy can
            // cancel it.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getStreamType().isLive()) {
                    StreamMetadataCallback callback =
                            new StreamMetadataCallback(this, item);
                    RemoteTrackLoader loader = new RemoteTrackLoader(callback);
                    pendingTask = loader;
                    loader.execute(item.getUri());
                } else {
                    Audio45616_TrackInfoCallback callback =
                            new Audio45616_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask loader = new MetadataLoadTask(callback);
                        pendingTask = loader;
                        try {
                            String audioFile = item.getUri();
                            // The asset path is the playlist folder plus the URI: folder "sounds"
                            // and URI "a.mp3" give "sounds/a.mp3". An empty or null folder, or a
                            // playlist still loading, leaves the URI as it is.
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                audioFile = audioFolder + "/" + audioFile;
                            }
                            AssetFileDescriptor fd =
                                    getAssets().openFd(audioFile);
                            loader.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio45616_TrackInfoFallback
                                        (this, item));
                            }
                        }
                    } else {
                        StreamTrackLoader loader = new StreamTrackLoader(callback);
                        pendingTask = loader;
                        loader.execute(item.getUri());
                    }
                }
            } else {
                // Showing the progress dialog without an item posts an error notifier instead of
                // starting a loader.
                if (handler != null) {
                    handler.post(new Audio45616_TrackInfoErrorNotifier(this));
                }
            }
        }
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // OFF is the default, so only ONE_TRACK and ALL_TRACKS change which submenu entry gets the
        // checkmark.
        int repeatMode = R.id.repeat_mode_off;
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        break;
                    case ONE_TRACK:
                        repeatMode = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMode = R.id.repeat_mode_all;
                        break;
                }
                MenuItem modeItem = submenu.findItem(repeatMode);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to an expandable playlist, an EXPANDED status expands it again and a SAVED
        // status reloads the JSON, accepting a copy up to one day old; any other status leaves the
        // playlist as it is.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio45616_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it to the ListView and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        // Returning through the superclass keeps its retained object; the flag is what matters,
        // because onDestroy reads it to skip stopping playback.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(Audio45616.STATE_GETTING_TRACK_INFO, trackInfoItem);
        }
        savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll position is read from the live view only while the dialog is showing;
        // otherwise no scroll key is written and onCreate's default of 0 applies.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt
                        (STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(Audio45616.STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(Audio45616.STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(Audio45616.STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(Audio45616.STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(Audio45616.STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString
                (Audio45616.STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        savedInstanceState.putBoolean(STATE_NEEDS_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
    }
	
	/**
	 * Binds the audio service with the soundboard START intent unless a bind is already done or
	 * pending. It then registers receivers for service state, ringtone results and playlist
	 * manager results. Each receiver is created and registered only if its field is null, matching
	 * the unregistration in onStop.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarUtils.refreshDisplayOptions(getSupportActionBar(), theme);

        playbackMode = PodcastPreferences.getStreamType
                (this);

        // bindRequested also covers a bind already requested by playTrack.
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
			
			Intent startIntent =
                    new Intent("com.solneria.toquesparawhatsapp.soundboard.action.START", null, this, 
                    		SoundboardService.class);
			startIntent.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
			
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter broadcastFilter =
                    new IntentFilter("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.solneria.toquesparawhatsapp.broadcast.ERROR");
            // A category added to a receiver filter means broadcasts must carry the same category
            // to match.
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio45616_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, broadcastFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter broadcastFilter =
                    new IntentFilter
                            ("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET");
            broadcastFilter.addAction
                    ("com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio45616_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, broadcastFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter broadcastFilter =
                    new IntentFilter(
                            "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction(
                    "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction(
                    "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction(
                    "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction(
                    "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio45616_PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, broadcastFilter);
            }
        }
    }
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels the load task, unbinds, and unregisters the three receivers registered in onStart.
	 * Cached views are dropped so that setStatusText looks them up again, and the refresh spinner
	 * is hidden.
	 */
	@Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Audio45616_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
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

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }
	
	@Override
    protected void onUserLeaveHint() {
        // Leaving through the home key or a similar action stops playback, unless a configuration
        // change is in progress.
        if (audioService != null && !retainingConfig && audioService.isActive()) {
            Intent startIntent = new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass());
            startService(startIntent);
        }
    }
}
