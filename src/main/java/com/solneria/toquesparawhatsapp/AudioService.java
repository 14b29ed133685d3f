package com.solneria.toquesparawhatsapp;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of a playlist with MediaPlayer. Clients bind it to hand it their playlist and
 * read its state, and send it intents with the actions under its prefix: PLAY (extra TRACK_INDEX),
 * PAUSE, STOP, NEXT and PREVIOUS. Each change goes out as a broadcast of category DEFAULT.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * What the player does; STATE_CHANGED carries the name.
     */
    enum State {
        STOPPED,
        PREPARING,
        PLAYING,
        PAUSED
    }

    private static final String BROADCAST = "com.solneria.toquesparawhatsapp.broadcast.";
    private static final String EXTRA = "com.solneria.toquesparawhatsapp.extra.";

    private final String actionPrefix;
    private Playlist playlist;
    /**
     * The item the player holds, null exactly while the state is STOPPED.
     */
    private AudioItem currentItem;
    private State state = State.STOPPED;
    private MediaPlayer mediaPlayer;
    /**
     * Whether the item being prepared starts once it is ready. PLAY sets it; a pause during the
     * preparation clears it, and the item then waits paused.
     */
    private boolean autoStart;

    protected AudioService(String actionPrefix) {
        this.actionPrefix = actionPrefix;
    }

    public String getPlayAction() {
        return actionPrefix + "PLAY";
    }

    public String getPauseAction() {
        return actionPrefix + "PAUSE";
    }

    public String getStopAction() {
        return actionPrefix + "STOP";
    }

    public String getNextAction() {
        return actionPrefix + "NEXT";
    }

    public String getPreviousAction() {
        return actionPrefix + "PREVIOUS";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            // PLAY on the paused item resumes it; any other item starts from its beginning.
            if ((state == State.PAUSED) && (playlist != null) && currentItem.isSameItem(playlist.getItem(index))) {
                mediaPlayer.start();
                setState(State.PLAYING);
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            if (state == State.PLAYING) {
                mediaPlayer.pause();
                setState(State.PAUSED);
            } else if (state == State.PREPARING) {
                autoStart = false;
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if ((playlist != null) && playlist.next(AdvanceTrigger.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (getPreviousAction().equals(action)) {
            if ((playlist != null) && playlist.previous()) {
                play(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Called after setPlaylist: the current item must be in the playlist the service holds, so
     * playback stops when the new playlist lacks it.
     */
    public void updateQueue() {
        if ((currentItem != null) && ((playlist == null) || (playlist.indexOf(currentItem) == -1))) {
            stop();
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * The playlist's repeat mode, which it follows at the end of a track; OFF without a playlist.
     */
    public RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public ShuffleMode getShuffleMode() {
        return (playlist != null) ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public PlaylistSource getPlaylistSource() {
        return (playlist != null) ? playlist.getSource() : null;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    public boolean isBuffering() {
        return state == State.PREPARING;
    }

    /**
     * Whether it holds a current item, which STOP would end.
     */
    public boolean isActive() {
        return currentItem != null;
    }

    /**
     * Whether the current item comes from its URI rather than from the app's assets.
     */
    public boolean isStreaming() {
        return (currentItem != null) && !currentItem.isAsset();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The position in the current item in ms, or -1 while no item is ready.
     */
    public int getCurrentPosition() {
        return ((state == State.PLAYING) || (state == State.PAUSED)) ? mediaPlayer.getCurrentPosition() : -1;
    }

    public String getNowPlayingText() {
        return (currentItem != null) ? currentItem.getTitle() : getString(R.string.no_track);
    }

    /**
     * Rewinds the current item to its beginning.
     */
    public void resetPosition() {
        if ((state == State.PLAYING) || (state == State.PAUSED)) {
            mediaPlayer.seekTo(0);
            sendPosition(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (autoStart) {
            player.start();
            setState(State.PLAYING);
        } else {
            setState(State.PAUSED);
        }
    }

    /**
     * At the end of a track the playlist's repeat mode decides: ONE_TRACK plays it again,
     * ALL_TRACKS goes on and wraps, OFF goes on and stops after the last.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if ((playlist != null) && playlist.next(AdvanceTrigger.COMPLETION)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        fail(currentItem);
        return true;
    }

    /**
     * Makes the item at the index current and starts it; an index that is not the playlist's
     * plays its first item.
     */
    private void play(int index) {
        if ((playlist == null) || (playlist.size() == 0)) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getItem(index);

        releasePlayer();
        currentItem = item;
        sendBroadcast(newBroadcast("TRACK_CHANGED"));
        sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED"));

        MediaPlayer player = new MediaPlayer();
        try {
            if (item.isAsset()) {
                // The playlist's folder and the item's URI name the asset; no folder: the URI alone.
                String folder = playlist.getFolder();
                String path = (folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri();
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(this, Uri.parse(item.getUri()));
            }
        } catch (IOException e) {
            player.release();
            fail(item);
            return;
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        mediaPlayer = player;
        autoStart = true;
        setState(State.PREPARING);
        player.prepareAsync();
    }

    private void stop() {
        releasePlayer();
        if (currentItem != null) {
            currentItem = null;
            sendBroadcast(newBroadcast("TRACK_CHANGED"));
            sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED"));
            sendPosition(0);
            setState(State.STOPPED);
        }
        stopSelf();
    }

    /**
     * Stops and reports that the item cannot be played.
     */
    private void fail(AudioItem item) {
        stop();
        Intent intent = newBroadcast("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", "Unable to play " + item.getTitle());
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(State state) {
        this.state = state;
        Intent intent = newBroadcast("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", state.name());
        sendBroadcast(intent);
    }

    private void sendPosition(int position) {
        Intent intent = newBroadcast("POSITION_CHANGED");
        intent.putExtra(EXTRA + "SEEK_POSITION", position);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String change) {
        Intent intent = new Intent(BROADCAST + change);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
