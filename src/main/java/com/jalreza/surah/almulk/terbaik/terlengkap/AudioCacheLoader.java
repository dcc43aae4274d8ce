/*
 * Handles each load request on the IntentService worker thread, one at a time in arrival order.
 * The FILENAME extra names both the file that AudioCacheMap.load reads and the key the map is
 * registered under. A later saver or updater with the same name therefore finds the map. Every
 * request ends in exactly one broadcast, whatever happens.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map kept in the app's files under the FILENAME extra, registers it with
 * AudioCacheService.putCacheMap under that name, and broadcasts LOADED. A missing file is
 * broadcast as FILE_NOT_FOUND, an unreadable one as ERROR, and a load whose service was stopped
 * meanwhile as CANCELLED. Each broadcast carries the extras of the request.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST = "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCacheLoader.broadcast.";

    /**
     * Volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME");
        // ERROR is the default, which covers a missing or empty file name as well as read and
        // parse failures.
        String result = "ERROR";

        if (fileName != null && fileName.length() > 0) {
            try {
                AudioCacheMap audioCacheMap = AudioCacheMap.load(this, fileName);

                // Checked after the read, so a map loaded while the service was being stopped is
                // not registered.
                if (cancelled) {
                    result = "CANCELLED";
                }
                else {
                    AudioCacheService.putCacheMap(fileName, audioCacheMap);
                    result = "LOADED";
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught before the broader IOException, so a missing
                // file is told apart from an unreadable one.
                result = "FILE_NOT_FOUND";
            }
            catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        AudioCacheLoader.broadcastResult(this, BROADCAST + result, intent);
    }

    /**
     * Broadcasts the result action of a request with the request's extras.
     */
    static void broadcastResult(Context context, String action, Intent request) {
        Intent resultIntent = new Intent(action);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // putExtras copies every extra of the request, so a receiver can tell which file the
        // result is for; LocalBroadcastManager keeps the broadcast inside the process.
        resultIntent.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);
    }
}
