/*
 * Reports an item's new cache status together with the key it is stored under.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * Told by an AudioCacheMap when the status of one of its items changes.
 */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.CacheStatus status);
}
