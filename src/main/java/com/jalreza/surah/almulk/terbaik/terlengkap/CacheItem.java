/*
 * Holds one track's cache state as plain public fields, with no logic. The copy constructor
 * duplicates all five fields, and empty returns a fresh default: no file name, not downloaded,
 * status NONE, size and position 0.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * What the audio cache knows of one track, kept in an AudioCacheMap under the track's uri.
 */
public class CacheItem {
    /**
     * The download state of a track, or its playback state once it is in use.
     */
    public enum CacheStatus {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /** The name of the file in the cache directory; empty until a download is queued. */
    public String fileName = "";
    /** True while the file is kept in the cache. */
    public boolean downloaded;
    public CacheStatus status = CacheStatus.NONE;
    /** The size in bytes. */
    public int size;
    /** The playback position in milliseconds. */
    public int position;

    public CacheItem() {
    }

    CacheItem(CacheItem other) {
        fileName = other.fileName;
        downloaded = other.downloaded;
        status = other.status;
        size = other.size;
        position = other.position;
    }

    /**
     * The item reported for a track the cache does not hold.
     */
    public static CacheItem empty() {
        // This returns a new object on each call, so a caller may change the item it gets without
        // affecting any other.
        return new CacheItem();
    }
}
