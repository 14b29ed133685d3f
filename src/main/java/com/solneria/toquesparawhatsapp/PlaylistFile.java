/*
 * Saves a Playlist and loads it back as one JSON object, in a private file in the app's file
 * storage. The object holds the save timestamp and the playlist's fields and tracks. Both jobs
 * start in start(), which refuses a job already marked CANCELLED and otherwise marks it RUNNING.
 * Both end in finish(), which moves only RUNNING to FINISHED, so a cancel that arrives mid-job is
 * kept. Failures mark the job FAILED and reach the caller as IOException. toJson and toPlaylist
 * are the two halves of one format and must change together.
 */
package com.solneria.toquesparawhatsapp;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files under a given name, with the time it was saved.
 * Another thread may set state to CANCELLED to stop a load.
 */
public class PlaylistFile {
    /**
     * Volatile so that a CANCELLED written by another thread is seen by isCancelled during a load.
     */
    public volatile JobState state = JobState.PENDING;

    /** When the playlist was saved, in milliseconds since the epoch. **/
    public long timestamp;

    /**
     * Stays null after the no-argument constructor until a load succeeds; save needs it set,
     * because toJson reads its fields.
     */
    private Playlist playlist;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * The playlist that was loaded or is to be saved.
     */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException, an unreadable one IOException.
     * A cancelled load returns with no playlist.
     */
    public void load(Context context, String fileName) throws IOException {
        if (!start()) {
            return;
        }
        String text;
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            // The whole file is gathered as bytes and decoded once after the loop, so a multi-byte
            // UTF-8 character split across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Cancellation is checked once per chunk read. The finally block still closes the
                // stream, and playlist and timestamp keep their earlier values.
                if (isCancelled()) {
                    return;
                }
                out.write(buffer, 0, count);
            }
            text = out.toString("UTF-8");
        } catch (IOException e) {
            state = JobState.FAILED;
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        try {
            JSONObject json = new JSONObject(text);
            // The timestamp and the playlist object are required, and so are the tags, tracks,
            // creationDate and the three mode names inside it, so a file missing any of them fails
            // as broken.
            timestamp = json.getLong("timestamp");
            playlist = toPlaylist(json.getJSONObject("playlist"));
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException: a mode or source that names no constant.
            state = JobState.FAILED;
            throw new IOException("Broken playlist file " + fileName, e);
        }
        finish();
    }

    /**
     * Writes the playlist with the current time as its timestamp.
     */
    public void save(Context context, String fileName) throws IOException {
        if (!start()) {
            return;
        }
        // The time is taken before writing but stored in timestamp only after the write succeeds,
        // so a failed save leaves the earlier timestamp in place.
        long now = System.currentTimeMillis();
        String text;
        // The JSON text is built before the file is opened, because openFileOutput without
        // MODE_APPEND replaces the existing file; a JSON failure therefore leaves the previous
        // save untouched.
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", now);
            json.put("playlist", toJson(playlist));
            text = json.toString();
        } catch (JSONException e) {
            state = JobState.FAILED;
            throw new IOException("Cannot write playlist " + fileName, e);
        }
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            state = JobState.FAILED;
            throw e;
        } finally {
            out.close();
        }
        timestamp = now;
        finish();
    }

    /**
     * Any state other than CANCELLED is overwritten with RUNNING, including FAILED or FINISHED
     * from an earlier job, so one PlaylistFile can run load or save again.
     */
    private synchronized boolean start() {
        if (state == JobState.CANCELLED) {
            return false;
        }
        state = JobState.RUNNING;
        return true;
    }

    /**
     * Only RUNNING becomes FINISHED, so a CANCELLED set by another thread during the job stays
     * visible to callers.
     */
    private synchronized void finish() {
        if (state == JobState.RUNNING) {
            state = JobState.FINISHED;
        }
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isFailed() {
        return state == JobState.FAILED;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", playlist.id);
        json.put("name", playlist.name);
        json.put("description", playlist.description);
        json.put("creationDate", playlist.creationDate);
        // The tags array is wrapped as a list so the JSONArray holds each string; toPlaylist reads
        // it back into a String[] of the same length.
        json.put("tags", new JSONArray(Arrays.asList(playlist.tags)));
        json.put("author", playlist.author);
        json.put("coverArt", playlist.coverArt);
        json.put("owner", playlist.owner);
        // The enums are stored by constant name and read back with valueOf, so renaming a constant
        // makes older files fail to load as broken.
        json.put("repeatMode", playlist.getRepeatMode().name());
        json.put("shuffleMode", playlist.getShuffleMode().name());
        json.put("source", playlist.getSource().name());
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.tracks) {
            JSONObject track = new JSONObject();
            track.put("title", item.title);
            track.put("uri", item.uri);
            track.put("description", item.description);
            track.put("artist", item.artist);
            track.put("album", item.album);
            track.put("year", item.year);
            track.put("type", item.type);
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    /**
     * Tracks are rebuilt in stored order, each AudioItem taking title, uri, description, artist,
     * album, year and type, the same keys toJson writes.
     */
    private static Playlist toPlaylist(JSONObject json) throws JSONException {
        JSONArray tagArray = json.getJSONArray("tags");
        String[] tags = new String[tagArray.length()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = tagArray.getString(i);
        }
        JSONArray trackArray = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < trackArray.length(); i++) {
            JSONObject track = trackArray.getJSONObject(i);
            tracks.add(new AudioItem(optString(track, "title"), optString(track, "uri"),
                    optString(track, "description"), optString(track, "artist"),
                    optString(track, "album"), optString(track, "year"), optString(track, "type")));
        }
        return new Playlist(optString(json, "id"), optString(json, "name"),
                optString(json, "description"), json.getLong("creationDate"), tags,
                optString(json, "author"), optString(json, "coverArt"), optString(json, "owner"),
                tracks, RepeatMode.valueOf(json.getString("repeatMode")),
                ShuffleMode.valueOf(json.getString("shuffleMode")),
                PlaylistSource.valueOf(json.getString("source")));
    }

    /**
     * A value saved as null is left out of the JSON, and reads back as null.
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
