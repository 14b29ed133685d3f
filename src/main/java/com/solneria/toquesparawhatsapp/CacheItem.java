package com.solneria.toquesparawhatsapp;

/**
 * One entry of the audio cache. Text fields start as empty strings rather than null.
 */
public final class CacheItem {
    String filePath = "";
    String alias = "";
    int progress;
    boolean cached;
    CacheState state = CacheState.NONE;

    /**
     * A new entry that is not in any cache: no file, not cached, state NONE.
     */
    static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
