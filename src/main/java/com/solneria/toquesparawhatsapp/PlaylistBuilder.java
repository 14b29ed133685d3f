/*
 * Collects a playlist's fields, with defaults of the current time, no tags, no tracks, repeat OFF,
 * SEQUENTIAL shuffle and MANUAL source, then build turns them into one Playlist. A volatile
 * JobState allows a single use: build moves PENDING to RUNNING to FINISHED under the object's
 * lock, and addTracks can set FAILED. A cancel from another thread stops addTracks' loop early and
 * makes build return null. Every setter returns this for chaining.
 */
package com.solneria.toquesparawhatsapp;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens use it as a fluent builder; the playlist managers use it as an
 * expansion job, which cancel() may stop from another thread.
 */
public class PlaylistBuilder {
    private String id;
    private String name;
    private String description;
    private long creationDate = System.currentTimeMillis();
    private String[] tags = new String[0];
    private String author;
    private String coverArt;
    private String owner;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private PlaylistSource source = PlaylistSource.MANUAL;

    private volatile JobState state = JobState.PENDING;

    /**
     * The context is not kept, and id and name stay null unless setId is called, as no setter sets
     * the name.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setCreationDate(long creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    public PlaylistBuilder setTags(String[] tags) {
        this.tags = tags;
        return this;
    }

    public PlaylistBuilder setAuthor(String author) {
        this.author = author;
        return this;
    }

    public PlaylistBuilder setCoverArt(String coverArt) {
        this.coverArt = coverArt;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the built playlist.
     */
    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        this.tracks = new ArrayList<AudioItem>(tracks);
        return this;
    }

    /**
     * The tracks of the four string arrays (files, titles, descriptions, types) of a screen.
     */
    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
                                     int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        // Replaces, rather than appends to, any tracks set before.
        tracks = new ArrayList<AudioItem>();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * Adds one track per file. Arrays of unequal length cannot be paired up, and the build then
     * fails.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
                                     String[] types) {
        // Example: four files with three titles set FAILED and add no track, so the next build
        // returns null.
        if ((titles.length != files.length) || (descriptions.length != files.length)
                || (types.length != files.length)) {
            state = JobState.FAILED;
            return this;
        }
        // A cancel during the loop stops it after the tracks added so far; build then returns null
        // anyway, since the state is CANCELLED.
        for (int i = 0; (i < files.length) && !isCancelled(); i++) {
            tracks.add(new AudioItem(titles[i], files[i], descriptions[i], null, null, null, types[i]));
        }
        return this;
    }

    /**
     * The playlist, or null when the job failed or was cancelled.
     */
    public Playlist build() {
        // The check and the move to RUNNING share the lock with cancel, so a second build, or one
        // after cancel or a failure, returns null.
        synchronized (this) {
            if (state != JobState.PENDING) {
                return null;
            }
            state = JobState.RUNNING;
        }
        Playlist playlist = new Playlist(id, name, description, creationDate, tags, author,
                coverArt, owner, tracks, repeatMode, shuffleMode, source);
        // A cancel that came while the Playlist was being made wins, and the built playlist is
        // dropped.
        synchronized (this) {
            if (state == JobState.CANCELLED) {
                return null;
            }
            state = JobState.FINISHED;
        }
        return playlist;
    }

    public synchronized void cancel() {
        // A finished job stays FINISHED; any other state, FAILED included, becomes CANCELLED.
        if (state != JobState.FINISHED) {
            state = JobState.CANCELLED;
        }
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }
}
