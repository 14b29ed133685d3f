/*
 * Shows a list of bundled sound tracks and lets the user play them through a bound playback
 * service, set one as ringtone, notification or alarm sound through SetRingtoneService, share its
 * title, download or clear it in the audio cache and view its track info. The playlist is either
 * built at once from four resource arrays or, when those arrays make it expandable, loaded and
 * expanded by Audio45622_PlaylistManager, whose broadcasts reach
 * Audio45622_PlaylistManagerReceiver, which replaces the playlist field and calls back into
 * syncServicePlaylist, refreshList and hideRefreshProgress. The playlist, the audioService
 * reference and the serviceBound and serviceBinding flags are shared by the lifecycle methods, the
 * click handlers and the receivers. onStart binds the service and registers the receivers; onStop
 * saves the playlist, unbinds and unregisters them; pause, leave-hint and destroy stop playback
 * except across a configuration change or a rotation.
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
 * Deprecated platform calls used below include showDialog with onCreateDialog and onPrepareDialog,
 * onRetainNonConfigurationInstance, ProgressDialog and setBackgroundDrawable, so the warning is
 * suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class Audio45622 extends SherlockListActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static boolean debug = true;

    /**
     * Each of the three sound-type flags, and shareEnabled, is checked twice: onCreateContextMenu
     * adds the matching menu entry only when it is true, and onContextItemSelected checks it again
     * before acting.
     */
    private boolean                     alarmEnabled                = true;
    /**
     * Set by onRetainNonConfigurationInstance, which the platform calls between onStop and
     * onDestroy when the activity is recreated for a configuration change. onDestroy and
     * onUserLeaveHint skip stopping playback while it is true, so a rotation keeps the track
     * going. onPause resets it to false.
     */
    private boolean                     configurationChanging       = false;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarUtils.getThemeId only when it
     * is still -1.
     */
    int                                 themeId                  = -1;
    private boolean                     notificationEnabled         = true;
    /**
     * One toast is created lazily and reused by setRepeatMode, so repeated taps on the repeat
     * indicator replace the shown text instead of queuing new toasts.
     */
    private Toast                       statusToast                 = null;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu. It is true
     * whenever the playlist is expandable and survives recreation under "NeedRefreshAction".
     */
    private boolean                     refreshActionNeeded;
    AudioCacheService                   audioCacheService;
    AudioService                        audioService;
    /**
     * When true, the next refreshList that has a playlist and a service starts track 0 if the
     * service is stopped, or paused on another playlist, and then clears the flag whatever
     * happened. onCreate resets it to false.
     */
    boolean                             pendingTrackStart;
    private boolean                     ringtoneEnabled             = true;
    /**
     * serviceBound and serviceBinding together guard bindService: onStart binds only when both are
     * false, playTrack binds when serviceBound is false and then sets serviceBinding, and onStop
     * unbinds when either is true and clears both.
     */
    boolean                             serviceBound                = false;
    private boolean                     serviceBinding              = false;
    /**
     * Updated by the audio service receiver on POSITION_CHANGED only while non-null; onStop sets
     * it back to null.
     */
    SeekBar                             seekBar                     = null;
    private boolean                     shareEnabled                = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider to createShareIntent.
     */
    private boolean                     shareMenuEnabled            = true;
    /**
     * Set when showRefreshProgress is called before the options menu has produced refreshMenuItem;
     * onCreateOptionsMenu then shows the spinner once the item exists. Saved as
     * "StartProgressWhenActionReady", so an expansion begun before recreation still shows progress
     * afterwards.
     */
    private boolean                     progressPending;
    /**
     * The running track info lookup, created in onPrepareDialog for dialog 3; onDestroy cancels it
     * and drops the reference.
     */
    MetadataLoader                      trackInfoTask               = null;
    /**
     * Cancelled and cleared in onStop when non-null.
     */
    private MetadataLoader              loadTask                    = null;
    /**
     * Item whose track info was requested. It is set just before showDialog(3), read by
     * onPrepareDialog to choose and start the lookup, and saved as "GettingTrackInfo" so a
     * recreated activity knows a lookup was pending and loads its playlist with a maximum age of
     * 0.
     */
    AudioItem                           trackInfoItem               = null;
    /**
     * The refresh item from the last onCreateOptionsMenu, or null when the menu has none;
     * showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem                    refreshMenuItem;
    
    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, after which it is cleared so later resumes keep the position the
     * user has scrolled to.
     */
    private Parcelable                  listState;
    /**
     * Added to adapter positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected; while it is 0 the two numbers are equal.
     */
    private int                         listOffset;

    Runnable                            updateRunnable;
    /**
     * Looked up lazily by setCurrentTime and kept for later calls.
     */
    TextView                            timeCurrentView             = null;
    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills its fields and
     * onSaveInstanceState reads the scroll offset of its scroll view.
     */
    private View                        trackInfoView;

    /**
     * Shared by every instance of the activity; onCreate asks it for the "classic" style to apply
     * to the action bar.
     */
    private static ThemeHelper          themeHelper                 = new ThemeHelper();

    /**
     * The six trackInfo strings hold the last lookup's result. onPrepareDialog shows them in
     * dialog 2, where a null or empty value hides that section, and they are saved and restored
     * with the instance state.
     */
    String                              trackInfoAlbum;
    String                              trackInfoArtist;
    String                              trackInfoDescription;
    String                              trackInfoShoutcast;
    String                              trackInfoTitle;
    String                              trackInfoYear;
    /**
     * Description scroll offset, captured in onSaveInstanceState while the info dialog shows and
     * reapplied by the ScrollRunnable that onPrepareDialog posts.
     */
    int                                 trackInfoScrollY;
    
    /**
     * onDestroy removes both its image and background drawables before dropping the reference.
     */
    private ImageView                   coverImageView;
    /**
     * Cached result of findViewById; playTrack and onStop set it to null so the next setTrackTitle
     * looks the view up again.
     */
    private TextView                    trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing, saved as "StatusText"
     * and shown again by onCreate.
     */
    private String                      statusText;
    
    /**
     * Whether the track info dialog was showing. Restored in onCreate, where it makes the playlist
     * load with a maximum age of 0, and it gates filling the dialog in onPrepareDialog.
     */
    boolean                             showingTrackInfo;
    boolean                             currentTimeHidden           = false;

    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart registers
     * one only when the field is null, and onStop unregisters it and sets the field to null, so
     * none is registered twice.
     */
    private Audio45622_SetRingtoneReceiver      setRingtoneReceiver;
    private Audio45622_AudioServiceReceiver     audioServiceReceiver;
    private Audio45622_PlaylistManagerReceiver  playlistManagerReceiver;
    
    /**
     * Whether the resource arrays describe an expandable playlist. When true the playlist comes
     * from the manager service, onRestart reloads or re-expands it, and onStop saves it.
     */
    private boolean                     playlistExpandable;
    
    /**
     * The list shown. It is built in onCreate for a fixed playlist, otherwise replaced by
     * Audio45622_PlaylistManagerReceiver after each load or expansion and null until the first one
     * arrives.
     */
    Playlist playlist;
    boolean                            cacheServiceBound;
    /**
     * Read again from PodcastPreferences in every onStart.
     */
    private StreamType                  playbackMode                = StreamType.STREAM;
    /**
     * Used in onPrepareDialog to post the error runnables, so they run after dialog preparation
     * returns rather than inside it.
     */
    private final Handler               uiHandler                   = new Handler();
    
    /**
     * Rotation of the default display when onCreate ran, or -1 if it could not be read; onPause
     * stops playback only while the current rotation still matches it.
     */
    private int                         initialRotation             = -1;
    
    /**
     * playerConnection goes to bindService in onStart and playTrack and to unbindService in
     * onStop; the platform matches an unbind to its bind by this object, so the same instance must
     * be used for all of them.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new PlaylistServiceConnection(this);
    private EventDispatcher blinkDispatcher = new EventDispatcher(new PlaylistEventCallback(this)); 
    PlaylistLoader playlistTask;
    
    public Audio45622() {
        super();
        
        updateRunnable = new UpdateRunnable(this);
    }

    /**
     * Builds the text shared for one track: title, then details in parentheses, then the URI. For
     * title "Song", album "Best", artist "Band" and an empty year the label is "Song (Best,
     * Band)", followed by a space and the URI when the item has one. With no title it is just the
     * URI, or empty; with a null item it is empty.
     */
    private String getTrackLabel(AudioItem item) {
        String label = "";
        
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Album, artist and year appear in that order, empty ones skipped; artist "Band"
                // with year "1999" and no album gives " (Band, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    label += " (";
                    if (hasAlbum) {
                        label += album;
                        if (hasArtist) {
                            label += ", " + artist;
                        }
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasArtist) {
                        label += artist;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }
                
                // Here hasUri decides, while the title-less branch below tests the URI string
                // itself.
                if (item.hasUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        }
        
        // Every path, including an empty label, goes through the listening_to format string.
        return this.getString(R.string.listening_to, label);
    }
    
    /**
     * Checks run in this order, each failure showing a long toast: external storage mounted,
     * playlist present, index valid and item found, item not a live stream, and, for ringtones
     * only, a device with phone service. Only then is SetRingtoneService started with the item,
     * the playlist folder and the type. Audio45622_SetRingtoneReceiver is registered for that
     * service's RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                // An out-of-range index leaves selectedItem null, which reports the
                // could-not-get-item error instead of throwing.
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                
                if (selectedItem != null) {
                    if (selectedItem.getStreamType().isLive()) {
                        // The message names the sound type through getTypeName, so the same string
                        // serves ringtone, notification and alarm.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are still allowed on a device without
                        // phone service; only TYPE_RINGTONE is refused there.
                        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            
                            i.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            i.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            
                            this.startService(i);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds; onCreate and onRestart pass a day (86,400,000), and onCreate passes 0 when
     * track info was pending. The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED,
     * which makes the receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.action.LOAD", null, this, Audio45622_PlaylistManager.class);
        
        i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", "Audio45622_playlist.json");
        i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        
        startService(i);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
     * scroll position stored by saveListPosition and handles a pending start. A null listView
     * skips all of it, the pending start included.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio45622);
                this.setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Activity-private preferences, the same file saveListPosition writes; with no entry
            // saved the list goes to item 0 at offset 0.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            if (pendingTrackStart && playlist != null && audioService != null) {
                boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                
                // && binds tighter than ||, so this reads "stopped, or paused on another
                // playlist": a service paused on this same playlist stays paused, while a stopped
                // one always restarts at track 0.
                if (audioService.isStopped() || audioService.isPaused() && !isPlaylist) {
                    playTrack(0);
                }
                pendingTrackStart = false;
            }
        }
    }
    
    /**
     * Applies the mode to the service and the playlist when present, then stores its name under
     * "REPEAT_MODE" in the preferences file that getRepeatMode reads, so the choice outlives the
     * activity. The toast appears only for a non-empty status: the repeat indicator passes one and
     * the options menu passes null.
     */
    private void setRepeatMode(RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = this.getSharedPreferences("com.solneria.toquesparawhatsapp.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }
    
    /**
     * statusText is updated even when the view cannot be found yet, so onSaveInstanceState still
     * saves the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) 
            trackTitleView = (TextView)this.findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI; any missing piece gives false.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Marks the track current in the playlist, hands the playlist to the service and rebuilds its
     * queue, then starts the service with its play action and TRACK_INDEX so playback begins at
     * that index. Nothing is played when the adapter has no item at that position or audioService
     * is null.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item comes from the adapter by position, while the index sent to the service is the
        // same position value.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updateQueue();
            audioService.setAutoStart(false);
            
            // An explicit intent to the service's own class, using the play action the service
            // reports.
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", position);
            this.startService(i);
    
            trackTitleView = null;
            // When not yet bound, the same play intent is also used to bind, and serviceBinding is
            // set so onStart does not bind a second time and onStop knows to unbind.
            if (!serviceBound) {
                serviceBinding = true;
                this.bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /*
     * Carries the service's current track over to the new playlist and hands the playlist to the service.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service holds no playlist
        // yet, the new one is simply handed over below.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                
                // The current track is carried over only when the service's playlist is another
                // object than this activity's playlist but is the same playlist as newPlaylist. Any other
                // playlist in the service makes the method return without touching the service.
                if (oldPlaylist != playlist) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is trusted only when it still points at the
                    // track the service is playing. Otherwise that track is searched for in the
                    // new playlist, first as an item and then by URI; if the service plays a track
                    // found by URI at index 2, index 2 becomes current. When nothing matches, i
                    // stays -1 and the current index is left alone.
                    int i = oldPlaylist.getCurrentIndex();
                    if (i == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(i), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            i = newPlaylist.indexOf(item);
                            if (i == -1) {
                                i = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            i = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(i)) {
                        newPlaylist.setCurrentIndex(i);
                    }
                }
                // The playlist source is carried over even when the service already holds an equal
                // playlist.
                newPlaylist.setSource(audioService.getPlaylistSource());
            }
            // Reached also when the service held no playlist, so a first playlist is handed over
            // without any index carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.updateQueue();
        }
    }
    
    /**
     * Returns the localized name of a RingtoneManager sound type for toast messages. Any type
     * other than notification, ringtone or alarm throws IllegalArgumentException; setAsRingtone is
     * only called with these three.
     */
    private String getTypeName(int type) {
        String name = null;
        
        switch(type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
                
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
                
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return name;
    }


    /**
     * Builds an empty playlist carrying the fixed id, the current shuffle and repeat modes and
     * this class as owner, hands it to the manager through setCurrentPlaylist, then starts the
     * EXPAND action with the four track resource arrays and the JSON file name that loadPlaylist
     * reads, asking for a save after expanding. The spinner stays until PLAYLIST_EXPANDED, or an
     * ERROR with status ERROR_EXPANDING, reaches the manager receiver.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio45622_PlaylistManager.class);
    
        Playlist basePlaylist = new PlaylistBuilder(this)
            .setId("Audio45622/playlist_381324_416246_45622")
            .setSource(PlaylistSource.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
        
        // Without a built playlist no expansion starts; the user gets a toast and the current list
        // is redrawn.
        if (basePlaylist != null) {
            Audio45622_PlaylistManager.setCurrentPlaylist(basePlaylist);
            i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILES_RES_ID", R.array.Audio45622_track_files);
            i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio45622_track_titles);
            i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio45622_track_descriptions);
            i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio45622_track_types);
            i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", "Audio45622_playlist.json");
            i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
            startService(i);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * Reads the mode name stored by setRepeatMode, defaulting to OFF when nothing is stored;
     * Enum.valueOf throws IllegalArgumentException for a name that is not a RepeatMode constant.
     * The playlist and service fallbacks below run only when no preferences object comes back.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        
        SharedPreferences prefs = this.getSharedPreferences("com.solneria.toquesparawhatsapp.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Returns SEQUENTIAL, the value mode is given on its first line.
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
     * Stores the first visible row and the pixel offset of its top edge, 0 when the list has no
     * children, in activity preferences for refreshList to restore with setSelectionFromTop. With
     * row 5 scrolled 12 pixels above the list top it saves listIndex 5 and listTop -12.
     */
    private void saveListPosition() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                editor.commit();
            }
        }
    }

    /**
     * Caches the view after the first lookup; when the layout has no such view the text is dropped
     * and the lookup is repeated on the next call.
     */
    void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Clears the item whose track info is being looked up.
     */
    static void clearPendingTrackInfoItem(Audio45622 activity) {
        activity.trackInfoItem = null;
    }

    /**
     * Resets the track info description's scroll position to the top.
     */
    static void resetTrackInfoScrollY(Audio45622 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Forgets the finished track info lookup.
     */
    static void clearTrackInfoLoader(Audio45622 activity) {
        activity.trackInfoTask = null;
    }
    
    /**
     * True only when the activity has a playlist and the service's playlist isSameAs it; playing,
     * paused or stopped state does not matter. The service receiver uses it to ignore broadcasts
     * about other playlists, and prev and next use it to choose between the service and moving the
     * local index.
     */
    final boolean isPlaylistPlaying() {
        boolean hasPlaylist = playlist != null;
        boolean servicePlaysPlaylist = false;
        
        if (hasPlaylist && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            servicePlaysPlaylist = playlist.isSameAs(servicePlaylist);
        } 
        
        return hasPlaylist && servicePlaysPlaylist;
    }
    
    /**
     * A device that returns no telephony manager counts as having phone service; only a reported
     * phone type of NONE gives false, which hides the ringtone context entry and refuses ringtone
     * setting.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephony = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        
        return result;
    }
    
    /**
     * Chooses the message in this order: while the service is active, its now-playing text, unless
     * empty or the no_track string, followed by the current item's URI; else the label of the
     * playlist's current item; else listening_to with the default title. A plain-text ACTION_SEND
     * intent is returned in every case.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        String msg = "";
        
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is left out so it is never shared as if it were a track
            // name.
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                msg = this.getString(R.string.listening_to, title);
            }
            
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = getTrackLabel(playlist.getCurrentItem());
        }
        
        if (msg.length() == 0) {
            msg = this.getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeId));
        }
        
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        
        return intent;
    }

    /**
     * The spinner needs refreshMenuItem, which exists only after onCreateOptionsMenu; until then
     * the request is remembered in progressPending and replayed there.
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
     * Also clears the pending flag, so a menu built afterwards does not show a spinner for a
     * refresh that has already ended.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * The intent carries only the file name; the playlist itself reaches the manager through the
     * static setCurrentPlaylist, set before the service is started.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.action.SAVE", null, this, Audio45622_PlaylistManager.class);
        
        i.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", "Audio45622_playlist.json");
        Audio45622_PlaylistManager.setCurrentPlaylist(playlist);
    
        this.startService(i);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
        
    /**
     * LifecycleHelper sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        
        super.onBackPressed();
    }
      
    /**
     * Play hands the playlist to the service and starts it at the current index, or 0 without a
     * playlist, with PLAYER_TYPE 1; pause and stop only forward the service's own actions. Prev
     * and next go to the service when it holds this playlist, otherwise they only move the
     * playlist's current index and redraw the list. A null view, or a null audioService for play,
     * pause and stop, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
        
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updateQueue();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
                    this.startService(i);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(i);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(i);
                }
            }
            else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(i);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceTrigger.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode oldMode = getShuffleMode();
                String status = null;
                ShuffleMode shuffle = null;
                
                if (oldMode == ShuffleMode.SEQUENTIAL) {                    
                    shuffle = ShuffleMode.SHUFFLE;
                    status = this.getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffle = ShuffleMode.SEQUENTIAL;
                    status = this.getString(R.string.audio_shuffle_is_off);
                } 
            }
            else if (id == R.id.indicator_repeat_box) {
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
                // step with its status toast; a stored OFF becomes ONE_TRACK with the
                // repeating_current_song message.
                RepeatMode oldMode = getRepeatMode();
                RepeatMode repeat = null;
                String status = null;
                
                switch(oldMode) {
                    case ALL_TRACKS:
                        repeat = RepeatMode.OFF;
                        status = this.getString(R.string.repeat_is_off);
                        break;
                        
                    case ONE_TRACK:
                        repeat = RepeatMode.ALL_TRACKS;
                        status = this.getString(R.string.repeating_all_songs);
                        break;
                        
                    case OFF:
                        repeat = RepeatMode.ONE_TRACK;
                        status = this.getString(R.string.repeating_current_song);
                        break;

                    default:
                        break;
                }
                
                if (repeat != null) {
                    setRepeatMode(repeat, status);
                }
            }
        }
    }

    /**
     * The item id holds the adapter position that onCreateContextMenu used, and listOffset is
     * added back to get the playlist index; the group id picks the action. Items with id -1 or an
     * unknown group go to the default handling, and every handled group returns true even when it
     * did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int trackIndex = item.getItemId();
        
        if (trackIndex != -1) {
            trackIndex += listOffset;
            
            switch(item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                    
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                    
                case 4:
                    if (shareEnabled) {
                        // Shares one track's label built by getTrackLabel; unlike the share
                        // action, no service state is used.
                        Intent intent = null;
                        
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String msg = this.getTrackLabel(audioItem);
                                if (msg.length() == 0) {
                                    msg = this.getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                    
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            this.trackInfoItem = audioItem;
                            // The progress dialog starts the track info lookup
                            this.showDialog(3);
                        }
                    }
                    break;
                    
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise the cache service is started with a DOWNLOAD
                        // intent, with AUTOPLAY true here and false in group 12.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", true);
                                this.startService(i);
                            }
                        }
                    }
                    break;
                    
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", false);
                                this.startService(i);
                            }
                        }
                    }
                    break;
                    
                case 13:
                    // Cancelling needs a bound cache service; unlike downloading and deleting,
                    // there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                    
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(trackIndex);
                    break;
                    
                case 15:
                    playTrack(trackIndex);
                    break;
                    
                case 16:
                    // Pausing here, and stopping in group 17, acts only when the service holds
                    // this playlist and the chosen row is its current track, so the entry on any
                    // other row does nothing.
                    if (audioService != null && playlist != null) {
                        boolean isPlaylist = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        isPlaylist = playlist.isSameAs(servicePlaylist);

                        if (isPlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updateQueue();
                            audioService.setAutoStart(false);
                            
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                    
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlaylist = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        isPlaylist = playlist.isSameAs(servicePlaylist);

                        if (isPlaylist && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updateQueue();
                            audioService.setAutoStart(false);
                            
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                    
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist != null) {
                            boolean isPlaylist = false;
                            Playlist servicePlaylist = audioService.getPlaylist();
                            isPlaylist = playlist.isSameAs(servicePlaylist);
    
                            // A track that is currently playing is rewound before its cache
                            // progress is reset. For any other track, the reset needs a bound
                            // cache service.
                            if (isPlaylist && playlist.isCurrentIndex(trackIndex)) {
                                audioService.updateQueue();
                                audioService.setAutoStart(false);
                                audioService.resetPosition();
                                
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                }
                                changed = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                changed = true;
                            }
                            
                            // The list is redrawn only when a progress value was reset, so the row
                            // shows its cleared progress.
                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                    
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // The cached copy is deleted through a bound cache service, or
                                // otherwise through a DELETE intent that starts the cache service.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent i = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
                                this.startService(i);
                            }
                        }
                    }
                    break;
                    
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the theme and action bar style, registers the list for context menus, restores
        // saved dialog, title and refresh state, then chooses where the playlist comes from and
        // finally records the display rotation that onPause compares against.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // Resolved only once; a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarUtils.getThemeId(this);
        }
        
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            int themeResId = themeHelper.getStyle(this, "classic");
            ActionBarUtils.applyStyle(actionBar, false, themeResId);
            ActionBarUtils.applyTitle(this, actionBar, themeId);
        }

        ListView listView = getListView(); 
        // Needed for onCreateContextMenu to be called on a long press of a row.
        this.registerForContextMenu(listView);

        boolean gettingTrackInfo;

        // Restore any existing state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a pending lookup or an open info dialog counts, and both make the playlist
            // load below use a maximum age of 0.
            gettingTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        
        pendingTrackStart = false;
        
        // When the manager is idle, an expandable playlist is loaded from its saved file and a
        // fixed one is built from the four resource arrays and shown at once. When it is already
        // loading or expanding, no new request is sent and the result arrives through the manager
        // receiver registered in onStart.
        if (!Audio45622_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio45622_track_types, R.array.Audio45622_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                if (!showingTrackInfo && !gettingTrackInfo) {
                    // Reuse a saved playlist for up to a day
                    this.loadPlaylist(24 * 60 * 60 * 1000);
                } else {
                    this.loadPlaylist(0);
                }
            } else {
                playlist = new PlaylistBuilder(this)
                    .setId("Audio45622/playlist_381324_416246_45622")
                    .setTracks(this, R.array.Audio45622_track_files, R.array.Audio45622_track_titles, R.array.Audio45622_track_descriptions, R.array.Audio45622_track_types)
                    .setSource(PlaylistSource.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();
    
                this.refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Without saved state the flags cannot be restored, so they are recomputed; the
                // chained assignment gives both the same value.
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio45622_track_types, R.array.Audio45622_track_files);
            }
            // An expansion already in progress gets its spinner back, deferred through
            // progressPending if the menu is not built yet.
            if (Audio45622_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        
        ScreenHelper.apply(this);
        
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Compared in onPause, which stops playback only when this value is unchanged.
            initialRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds entries only for a row that maps to a valid playlist index, titled with the track
        // title or a generic title. Each item id is the raw adapter position, not the playlist
        // index; onContextItemSelected adds listOffset back. The ringtone entry also needs phone
        // service, so devices without it never show it.
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the menu belongs to the ListView registered in onCreate, and
        // adapter views supply AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = info.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && hasPhoneService()) {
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
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The platform calls this once per id on the first showDialog and keeps the dialog;
        // content that changes per showing is filled in onPrepareDialog. Other ids go to the
        // default handling, which returns null.
        Dialog dialog = null;

        switch(id) {
            case 0:
                // About dialog
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 3:
                // Shown while the track info is being fetched
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new ProgressCancelListener(this));

                dialog = progress;
                break;

            case 2:
                // Track info dialog
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                .setOnCancelListener(new CancelListener(this)).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the list menu first and the default menu second. The share provider gets an
        // intent built at this moment, so its text reflects the track playing when the menu was
        // created. The refresh item is kept only when refreshActionNeeded, and a spinner requested
        // before the menu existed is applied now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    // The provider keeps its ranking of chosen share targets in this history file.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                this.showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
        
    @Override
    protected void onDestroy() {
        // Stops playback unless this destroy belongs to a configuration change, cancels an
        // unfinished track info lookup and drops the drawables held by the cover view.
        // LifecycleHelper runs before the superclass.
        LifecycleHelper.onDestroy(this);
        
        super.onDestroy();
        if (audioService != null && !configurationChanging && audioService.isPlaying()) {
            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            this.startService(i);
        }
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        audioService = null;
        
        if (coverImageView != null) {
            coverImageView.setImageDrawable(null);
            coverImageView.setBackgroundDrawable(null);
            coverImageView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter position plus listOffset is played; a negative result is ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh saves the scroll position first so refreshList can restore it when the expansion
        // ends. Each repeat entry needs a playlist and without one stays unhandled. Anything not
        // handled here goes to ActionBarUtils and then to the superclass, in that order.
        boolean result = false;
        
        switch(item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(i);
                }
                // The stop item counts as handled even when no service is bound.
                result = true;
                break;
                
            case R.id.refresh:
                saveListPosition();
                this.expandPlaylist();
                result = true;
                break;
                
            case R.id.share:
                result = true;
                Intent intent = createShareIntent();
                if (intent != null) {
                    startActivity(intent);
                }
                break;
                
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffle = ShuffleMode.SHUFFLE;
                result = false;
                break;
            }
                
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
                result = false;
                break;
            }
                
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
                
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
                
            default:
                break;
        }

        return result || ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Besides the rotation check, every pause saves the list position and clears
        // configurationChanging.
        LifecycleHelper.onPause(this);
        
        super.onPause();

        if (audioService != null && audioService.isPlaying()) {
            // Stop playback unless the screen rotation changed since the activity was created
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // An activity created at ROTATION_0 that pauses at ROTATION_0 stops the track, while
            // one that pauses at ROTATION_90 leaves it playing. Without a display nothing is
            // stopped.
            if (display != null) {
                int rotation = display.getRotation(); 
                if (initialRotation == rotation) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(i);
                }
            }
        }
        
        // Saved on each pause so refreshList can return to the same row after an expansion or
        // recreation.
        this.saveListPosition();
        // Cleared here because onRetainNonConfigurationInstance runs after onPause; during a
        // configuration change it sets the flag again before onDestroy reads it.
        this.configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2 it fills each section from the trackInfo fields. For dialog 3, shown while
        // waiting, it starts the lookup that matches the item, so every showing of the progress
        // dialog begins a new lookup.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Sections are filled only while showingTrackInfo is set and the view exists;
            // otherwise the dialog keeps whatever it showed before.
            if (showingTrackInfo && trackInfoView != null) {
                // Title
                TextView trackInfoTitleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTitleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackInfoTitleText.setText(trackInfoTitle);
                    } else {
                        // A missing or empty title shows the track_has_no_title text instead of
                        // hiding the section.
                        trackInfoTitleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description follow one pattern: a non-empty
                // value makes its heading, line and text views visible, and a null or empty one
                // sets all three to GONE so the section leaves no gap.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setText(trackInfoArtist);
                        trackInfoArtistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setVisibility(View.GONE);
                    }
                }
                
                // Album
                View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setText(trackInfoAlbum);
                        trackInfoAlbumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setVisibility(View.GONE);
                    }
                }

                // Year
                View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setText(trackInfoYear);
                        trackInfoYearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.GONE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setText(trackInfoShoutcast);
                        trackInfoShoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setVisibility(View.GONE);
                    }
                }

                // Description
                View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setText(trackInfoDescription);
                        trackInfoDescriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted so it runs once the scroll view has been laid out
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Copied into a local because the catch below clears trackInfoItem while the error
            // runnable still needs the item.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams use RemoteTrackLoader on the URI, assets use MetadataLoadTask on
                // the asset's file descriptor, and other items use StreamTrackLoader on the URI;
                // each is stored in trackInfoTask so onDestroy can cancel it.
                if (item.getStreamType().isLive()) {
                    TrackLoadCallback callback = new TrackLoadCallback(this, item);
                    RemoteTrackLoader remoteLoader = new RemoteTrackLoader(callback);
                    trackInfoTask = remoteLoader;
                    remoteLoader.execute(item.getUri());
                } else {
                    TrackCallback callback = new TrackCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        this.trackInfoTask = metadataTask;
                        try {
                            final String filename = item.getUri();
                            final String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            // For example, folder "sounds" and file "a.mp3" give "sounds/a.mp3". A
                            // null or empty folder, or a playlist still loading, uses the file name
                            // alone.
                            final String fullName = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + filename : filename;
                            // openFd throws when the asset is missing or stored compressed, which
                            // lands in the catch below.
                            metadataTask.execute(this.getAssets().openFd(fullName));
                        } catch (IOException e) {
                            // The lookup is abandoned: task and item are cleared, and the error
                            // runnable is posted to run after this method returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ErrorPostRunnable(this, item));
                            }
                        }
                    } else {
                        StreamTrackLoader streamLoader = new StreamTrackLoader(callback);
                        this.trackInfoTask = streamLoader;
                        streamLoader.execute(item.getUri());
                    }
                } 
            } else if (uiHandler != null) {
                // Without an item there is nothing to look up; the posted runnable handles that
                // once preparation has finished.
                uiHandler.post(new NullTrackPostRunnable(this));
            } 
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the repeat submenu entry that matches the stored mode each time the menu is
        // shown; OFF and any other value check repeat_mode_off.
        int id = R.id.repeat_mode_off;
        MenuItem item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                switch(mode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }

            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed on return: EXPANDED status expands again, SAVED
        // reloads with a one-day maximum age, and any other status leaves the list as it is.
        super.onRestart();
        
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus status = Audio45622_PlaylistManager.getStatus(this);
            
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Kept until onResume applies it to the list, rather than applied here.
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
        // Called only when the activity is recreated for a configuration change, so the flag tells
        // onDestroy not to stop playback.
        configurationChanging = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here are the ones onCreate and onRestoreInstanceState read back. The
        // description scroll offset is saved only while the info dialog shows, so onCreate falls
        // back to 0 otherwise.
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // Save this, so we can restore the scroll position for the description
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds to SoundboardService with its START action and PLAYER_TYPE 1 unless a binding
        // exists or is under way, and registers the three receivers that onStop removes. The
        // playback mode is read again on every start.
        super.onStart();
        
        LifecycleHelper.onStart(this);
        
        ActionBar actionBar = getSupportActionBar();
        ActionBarUtils.refreshDisplayOptions(actionBar, themeId);
        
        playbackMode = PodcastPreferences.getStreamType(this);
        
        // Bind to the soundboard service
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.solneria.toquesparawhatsapp.soundboard.action.START", null, this, SoundboardService.class);
            i.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
    
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED");
            filter.addAction("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED");
            filter.addAction("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED");
            filter.addAction("com.solneria.toquesparawhatsapp.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio45622_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Audio45622_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }
            
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.solneria.toquesparawhatsapp.Audio45622.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio45622_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the load task, unbinds the player connection, unregisters the receivers and drops cached
        // views, leaving onStart free to set everything up again.
        super.onStop();
        
        if (playlistExpandable && !Audio45622_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbind from service
        if (serviceBound || serviceBinding) {
            // A bound connection, or one still binding, is unbound. Both flags are reset so the
            // next onStart can bind again.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        trackTitleView = null;
        seekBar = null;
        // The spinner is removed because refreshMenuItem may belong to a menu that is rebuilt
        // before the next start.
        this.hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by choice, such as pressing Home, and stops playback unless a
        // configuration change is in progress.
        if (audioService != null && !configurationChanging && audioService.isPlaying()) {
            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            this.startService(i);
        }
    }
}
