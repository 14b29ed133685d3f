package com.solneria.toquesparawhatsapp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache's entries, keyed by the item's URI. A setter on a URI that has no entry yet
 * adds one; a getter on it answers the empty values of CacheItem.empty(). The listener is told
 * when an entry's state changes and is not parcelled.
 */
public final class AudioCacheMap implements PlaylistLoader, Parcelable {

    /**
     * Stands for "no cache yet"; AudioCacheService replaces it with a new map in onCreate.
     */
    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    final Map<String, CacheItem> items = new HashMap<>();
    private AudioCacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * The entry for the URI, added if missing. Its alias is the URI's last path segment.
     */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            String alias = Uri.parse(key).getLastPathSegment();
            item.alias = alias != null ? alias : "";
            items.put(key, item);
        }
        return item;
    }

    @Override
    public boolean isDownloaded(String key) {
        return getItem(key).cached;
    }

    @Override
    public void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    @Override
    public String getFilePath(String key) {
        return getItem(key).filePath;
    }

    @Override
    public String getAlias(String key) {
        return getItem(key).alias;
    }

    @Override
    public void setStatus(String key, CacheState status) {
        CacheItem item = entry(key);
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    }

    @Override
    public CacheState getStatus(String key) {
        return getItem(key).state;
    }

    /**
     * The "audio" folder in the app's cache directory. The context is the one AudioCacheService
     * records when it is created.
     */
    @Override
    public String getCachePath() {
        return new File(AudioCacheService.appContext.getCacheDir(), "audio").getPath();
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setFilePath(String key, String path) {
        entry(key).filePath = path;
    }

    @Override
    public void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCached(String key, boolean cached) {
        entry(key).cached = cached;
    }

    /**
     * The same URI always gets the same file name, so a new download of it replaces the old file.
     */
    @Override
    public String generatePath(String key) {
        return new File(getCachePath(), UUID.nameUUIDFromBytes(key.getBytes()).toString()).getPath();
    }

    @Override
    public void updateItem(String key, int progress, CacheState status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    @Override
    public boolean containsItem(String key) {
        return items.containsKey(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.filePath);
            out.writeString(item.alias);
            out.writeInt(item.progress);
            out.writeInt(item.cached ? 1 : 0);
            out.writeString(item.state.name());
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                CacheItem item = new CacheItem();
                String key = in.readString();
                item.filePath = in.readString();
                item.alias = in.readString();
                item.progress = in.readInt();
                item.cached = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                map.items.put(key, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
