/*
 * Lists the cache operations a bound screen may call, each by track key: queuing and starting
 * downloads, deleting a cached file, setting an item's keep flag or status, reading an item,
 * resolving a file path and storing a playback position in milliseconds.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.PendingIntent;

/**
 * What AudioCacheService offers the screens that bind it.
 */
public interface AudioCacheApi {
    boolean queueDownload(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean downloadFile(String key);

    boolean deleteCachedFile(String key);

    void setItemKeep(String key, boolean keep);

    void setItemState(String key, CacheItem.CacheStatus status);

    CacheItem getItem(String key);

    boolean hasItem(String key);

    String getFilePath(String fileName);

    void setPlaybackPosition(String uri, int ms);
}
