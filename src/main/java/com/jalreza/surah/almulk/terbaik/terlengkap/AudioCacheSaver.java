/*
 * Saves a registered cache map on a worker thread, one request at a time. startForeground in
 * onCreate puts up the shared notification before any request is handled. onDestroy marks the
 * service cancelled, so a request still queued is answered without writing. The FILENAME extra
 * selects both the registered map and the file it is written to, and the result goes out through
 * AudioCacheLoader.broadcastResult.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;

import java.io.IOException;

/**
 * Writes the cache map registered with AudioCacheService.putCacheMap under the FILENAME extra into
 * the app's file of that name, and broadcasts SAVED; ERROR when no map is registered or the write
 * fails, CANCELLED when the service was stopped before the write. Each broadcast carries the
 * extras of the request. It is started as a foreground service, so it shows a notification while
 * it runs.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST = "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheSaver.broadcast.";

    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The notification of the saver and the updater, on the channel that AudioCacheService
     * creates.
     */
    static Notification buildNotification(Context context) {
        // Low priority and no timestamp keep the notification quiet; on Android 8 and later it
        // appears only if its channel already exists.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_cache_saving))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(false)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The saver and the updater use the same notification id, so at most one such notification
        // shows at a time.
        startForeground(R.id.audio_cache_notification, buildNotification(this));
    }

    @Override
    public void onDestroy() {
        // Set on the main thread and read by the worker; volatile makes the write visible there.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");
        AudioCacheMap audioCacheMap = AudioCacheService.getCacheMap(fileName);
        String result = "ERROR";

        if (audioCacheMap != null) {
            // Checked once, before the write; a write that has already started runs to its end.
            if (cancelled) {
                result = "CANCELLED";
            }
            else {
                try {
                    audioCacheMap.save(this, fileName);
                    result = "SAVED";
                }
                catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        AudioCacheLoader.broadcastResult(this, BROADCAST + result, intent);
    }
}
