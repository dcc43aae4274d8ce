/*
 * Records a finished download in a cache map that may not be loaded, on a worker thread. The map
 * comes from the AudioCacheService registry first, else from the app's file, else it starts empty
 * with the service's size limit. The item is then marked as downloaded with its file name, and the
 * map is saved under the same name. The notification and the cancel flag work as in
 * AudioCacheSaver.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.IntentService;
import android.content.Intent;

import com.jalreza.surah.almulk.terbaik.terlengkap.CacheItem.CacheStatus;

import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED records a finished download in the cache map of the AUDIO_CACHE_FILENAME extra,
 * when that is not the map in use: the item of the KEY extra gets the file at the PATH extra and
 * the DOWNLOADED status, and the map is saved into the app's file of that name. The map
 * registered under the name is updated if there is one, else the file's (or a new one). SAVED,
 * ERROR or CANCELLED (the service was stopped before the write) is broadcast with the extras of
 * the request. It is started as a foreground service, so it shows a notification while it runs.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String ACTION_SET_DOWNLOADED = "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST = "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheUpdater.broadcast.";

    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.buildNotification(this));
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns before any broadcast, so a sender of another action gets no answer.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }

        String cacheFileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.KEY");
        String path = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PATH");
        String result = "ERROR";

        // Missing extras skip straight to the ERROR broadcast; the cache file name must also be
        // non-empty.
        if (cacheFileName != null && cacheFileName.length() > 0 && key != null && path != null) {
            try {
                AudioCacheMap audioCacheMap = AudioCacheService.getCacheMap(cacheFileName);

                // A registered map is changed in place, so screens using it see the change at
                // once; a map loaded here lasts only for this request.
                if (audioCacheMap == null) {
                    try {
                        audioCacheMap = AudioCacheMap.load(this, cacheFileName);
                    }
                    catch (FileNotFoundException e) {
                        // A missing file starts an empty map, so the first recorded download
                        // creates the file; other read errors still end in ERROR.
                        audioCacheMap = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
                    }
                }

                // Only the name is kept, because the map joins it with its own directory; for
                // example, "/x/audio_cache/0000001f_a.mp3" is stored as "0000001f_a.mp3".
                audioCacheMap.setFileName(key, new File(path).getName());
                audioCacheMap.setCached(key, true);
                // On a registered map this can notify that map's status listener.
                audioCacheMap.setState(key, CacheStatus.DOWNLOADED);

                // The changes above come before this check, so a cancelled request still leaves
                // them in a registered map, only unsaved.
                if (cancelled) {
                    result = "CANCELLED";
                }
                else {
                    audioCacheMap.save(this, cacheFileName);
                    result = "SAVED";
                }
            }
            catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        AudioCacheLoader.broadcastResult(this, BROADCAST + result, intent);
    }
}
