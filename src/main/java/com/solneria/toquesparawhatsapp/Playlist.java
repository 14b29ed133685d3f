package com.solneria.toquesparawhatsapp;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's tracks with the current one, the repeat and shuffle modes, and the facts its
 * manager keeps (id, name, description, creation date, tags, author, cover art). Made by
 * PlaylistBuilder and saved by PlaylistFile.
 */
public class Playlist {
    final String id;
    final String name;
    final String description;
    final long creationDate;
    final String[] tags;
    final String author;
    final String coverArt;
    final String owner;
    final List<AudioItem> tracks;

    private int currentIndex = -1;
    private RepeatMode repeatMode;
    private ShuffleMode shuffleMode;
    private PlaylistSource source;

    Playlist(String id, String name, String description, long creationDate, String[] tags,
             String author, String coverArt, String owner, List<AudioItem> tracks,
             RepeatMode repeatMode, ShuffleMode shuffleMode, PlaylistSource source) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.creationDate = creationDate;
        this.tags = tags;
        this.author = author;
        this.coverArt = coverArt;
        this.owner = owner;
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.repeatMode = repeatMode;
        this.shuffleMode = shuffleMode;
        this.source = source;
    }

    /**
     * True when both arrays exist and have one type for each file.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        try {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesResId);
            return (files.length > 0) && (res.getStringArray(typesResId).length == files.length);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public String[] getTags() {
        return tags;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverArt() {
        return coverArt;
    }

    /**
     * No screen sets a folder: the tracks' assets sit at the root of assets/.
     */
    public String getFolder() {
        return "";
    }

    public List<AudioItem> getTracks() {
        return new ArrayList<AudioItem>(tracks);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < tracks.size());
    }

    /**
     * The item at the index, or null when there is none.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.getUri() : null;
    }

    /**
     * The first index holding the same item, or -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first index whose item has this URI, or -1.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if ((uri != null) && uri.equals(tracks.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 while no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && (index == currentIndex);
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track and returns whether there is one to play. At the last track OFF
     * stays there and returns false, ALL_TRACKS wraps to the first; ONE_TRACK keeps the track at a
     * completion, and stays at the last track like OFF when asked to move on.
     */
    public boolean next(AdvanceTrigger trigger) {
        if (tracks.isEmpty()) {
            return false;
        }
        if ((repeatMode == RepeatMode.ONE_TRACK) && (trigger == AdvanceTrigger.COMPLETION) && isValidIndex(currentIndex)) {
            return true;
        }
        if (currentIndex < tracks.size() - 1) {
            currentIndex++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves to the previous track and returns whether there is one. At the first track
     * ALL_TRACKS wraps to the last; the other modes stay there and return false.
     */
    public boolean previous() {
        if (tracks.isEmpty()) {
            return false;
        }
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = tracks.size() - 1;
            return true;
        }
        return false;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public PlaylistSource getSource() {
        return source;
    }

    public void setSource(PlaylistSource source) {
        this.source = source;
    }

    /**
     * Same playlist id.
     */
    public boolean isSameAs(Playlist other) {
        return (other != null) && ((id == null) ? (other.id == null) : id.equals(other.id));
    }

    /**
     * Same playlist id and the same tracks in the same order.
     */
    public boolean matches(Playlist other) {
        if (!isSameAs(other) || (other.tracks.size() != tracks.size())) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isSameItem(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }
}
