/*
 * Answers whether the active network is connected and whether it is unmetered, using static state
 * that init sets once. Both checks go through getManager, which yields null until init has run.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device can download now. AudioCacheService hands it the application context
 * in its onCreate; before that both checks answer false.
 */
public final class ConnectivityChecker {
    private static Context appContext;

    private ConnectivityChecker() {
    }

    static void init(Context context) {
        // Only the application context is kept, so the static field never holds the calling
        // activity or service itself.
        appContext = context.getApplicationContext();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = getManager();
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Queued downloads start by themselves only on a network that is not metered, such as Wi-Fi.
     */
    public static boolean canAutoDownload() {
        ConnectivityManager manager = getManager();
        // isConnected fetches its own manager, so the null check here only guards the metered
        // query, which is asked only of a connected network.
        return isConnected() && manager != null && !manager.isActiveNetworkMetered();
    }

    private static ConnectivityManager getManager() {
        return appContext != null ? (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
    }
}
