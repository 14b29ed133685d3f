package com.solneria.toquesparawhatsapp;

/**
 * The audio cache: entries keyed by the item's URI, each with its file path, alias, progress,
 * cached flag and state. AudioCacheMap holds the entries; AudioCacheService hands every call on to
 * its map.
 */
public interface PlaylistLoader {
    boolean isDownloaded(String key);

    void setProgress(String key, int progress);

    String getFilePath(String key);

    String getAlias(String key);

    void setStatus(String key, CacheState status);

    CacheState getStatus(String key);

    /**
     * The folder the cached files are kept in.
     */
    String getCachePath();

    CacheItem getItem(String key);

    void setFilePath(String key, String path);

    void setListener(AudioCacheListener listener);

    void setCached(String key, boolean cached);

    /**
     * A file path in the cache folder for the given URI.
     */
    String generatePath(String key);

    void updateItem(String key, int progress, CacheState status);

    boolean containsItem(String key);
}
