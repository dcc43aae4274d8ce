/*
 * Integration tests for AudioCacheService against a local HttpServer. The server has three paths:
 * a normal audio body, an HTML answer under an .mp3 name, and a slow body that can be cancelled.
 * await() stands in for Android's service dispatch: it drains each started intent into one
 * ServiceController per class, idles the main looper and waits for a counted broadcast. The
 * services therefore start each other the way they would on a device. Broadcast counts are
 * cumulative over the whole test, which later waits depend on.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jalreza.surah.almulk.terbaik.terlengkap.CacheItem.CacheStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AudioCacheService driven by its intents, with the services it starts (FileDownloader, the
 * loader, the saver) run as Android runs them, against an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * P is the package prefix shared by every action and extra name below.
     */
    private static final String P = "com.jalreza.surah.almulk.terbaik.terlengkap.";

    private HttpServer server;
    private String base;
    private Application app;
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    /** One running instance per service class, as Android keeps it while it is started. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, 300000);
            try (OutputStream out = ex.getResponseBody()) {
                // The body is 300000 bytes, the same as the declared length, and the download test
                // checks the file size against this number.
                out.write(new byte[300000]);
            }
        });
        server.createContext("/page.mp3", ex -> {
            // The path ends in .mp3 but the type is HTML, so any refusal must depend on the
            // content type, not the name.
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, 15);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("<html>no</html>".getBytes("UTF-8"));
            }
        });
        // 100 KB over 5 s, so a cancel arrives while it runs
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, 100000);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    // 100 writes spaced 50 ms apart take about 5 s.
                    Thread.sleep(50);
                }
            }
            catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();

        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ERROR",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.SAVED", "AudioCache.broadcast.LOADED",
                "AudioCache.broadcast.ALREADY_IN_CACHE", "FileDownloader.broadcast.ERROR",
                "FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.CANCELLED",
                "FileDownloader.broadcast.DOWNLOADED"}) {
            filter.addAction(P + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Every service created through await is destroyed, so none of them carries over into the
        // next test.
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        server.stop(0);
    }

    private AudioCacheService cache() {
        // The cache service exists only after await has handled the first intent for it.
        return (AudioCacheService) services.get(AudioCacheService.class).get();
    }

    private void startCache(String action, String extra, String value) {
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra." + extra, value));
    }

    /**
     * Hands every started intent to its service, runs the main looper and waits until the
     * broadcast with this action has come count times.
     */
    private Intent await(String action, int count) throws Exception {
        // Up to 1000 rounds with 10 ms sleeps gives roughly 10 s or more before fail.
        for (int i = 0; i < 1000; i++) {
            Intent next;
            // Services started by a service during this round, such as FileDownloader started by
            // the cache, are drained in the next round.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> c = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                if (!services.containsKey(c)) {
                    // A service is created once and gets every later intent, as Android keeps a
                    // started service alive.
                    services.put(c, Robolectric.buildService(c).create());
                }
                // The start id is the round number, so intents drained in the same round share it.
                services.get(c).withIntent(next).startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> found = all(action);
            if (found.size() >= count) {
                // count is 1-based over all matching broadcasts received since setUp.
                return found.get(count - 1);
            }
            Thread.sleep(10);
        }
        fail("no " + action);
        return null;
    }

    private List<Intent> all(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + action)) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void downloadSaveLoadInNewServiceAndDelete() throws Exception {
        String key = base + "/track.mp3";
        startCache("DOWNLOAD", "FROM_URI", key);
        Intent downloaded = await("AudioCache.broadcast.DOWNLOADED", 1);
        String path = downloaded.getStringExtra(P + "extra.TO_PATH");
        CacheItem item = cache().getItem(key);
        assertEquals(key, downloaded.getStringExtra(P + "extra.FROM_URI"));
        // The downloaded file lies in the cache directory under the item's fileName.
        assertEquals(new File(cache().getCacheDirectory(), item.fileName).getAbsolutePath(), path);
        assertEquals(300000, new File(path).length());
        assertEquals(CacheStatus.DOWNLOADED, item.status);
        assertTrue(item.downloaded);

        startCache("SAVE_CACHE", "FILENAME", "test_cache.dat");
        await("AudioCache.broadcast.SAVED", 1);
        services.remove(AudioCacheService.class).destroy();
        // a new process knows no map in memory
        AudioCacheService.putCacheMap("test_cache.dat", null);
        startCache("LOAD_CACHE", "FILENAME", "test_cache.dat");
        await("AudioCache.broadcast.LOADED", 1);
        CacheItem loaded = cache().getItem(key);
        assertEquals(item.fileName, loaded.fileName);
        assertEquals(item.status, loaded.status);
        assertTrue(loaded.downloaded);
        // a second request finds the track cached and starts nothing
        startCache("DOWNLOAD", "FROM_URI", key);
        assertEquals(path, await("AudioCache.broadcast.ALREADY_IN_CACHE", 1).getStringExtra(P + "extra.TO_PATH"));
        // A cached track still ends the service's foreground state, although no download started.
        assertTrue(shadowOf(cache()).isForegroundStopped());

        startCache("DELETE", "FROM_URI", key);
        assertEquals(path, await("AudioCache.broadcast.DELETED", 1).getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache().getItem(key).downloaded);
    }

    @Test
    public void htmlAnswerIsRefusedWithError() throws Exception {
        String key = base + "/page.mp3";
        startCache("DOWNLOAD", "FROM_URI", key);
        await("AudioCache.broadcast.ERROR", 1);
        assertTrue(all("AudioCache.broadcast.DOWNLOADED").isEmpty());
        assertEquals(CacheStatus.ERROR, cache().getItem(key).status);
        assertFalse(cache().getItem(key).downloaded);
        // No file is left at the item's path after the refusal.
        assertFalse(new File(cache().getItemPath(key)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String key = base + "/slow.mp3";
        startCache("DOWNLOAD", "FROM_URI", key);
        // Waiting for the first progress broadcast makes sure the slow transfer is under way when
        // the cancel arrives.
        await("FileDownloader.broadcast.PROGRESS", 1);
        // as the audio screen sends it
        app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", key)
                .putExtra(P + "extra.TIMESTAMP", System.currentTimeMillis())
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", cache().currentFileName));
        await("FileDownloader.broadcast.CANCELLED", 1);
        // The item is marked CANCELLED as soon as the first CANCELLED broadcast arrives.
        assertEquals(CacheStatus.CANCELLED, cache().getItem(key).status);
        // the second CANCELLED comes from the worker once the transfer has ended
        await("FileDownloader.broadcast.CANCELLED", 2);
        assertFalse(new File(cache().getItemPath(key)).exists());
        // Neither the final file nor the temporary file survives the cancel.
        assertFalse(new File(cache().getItemTempPath(key)).exists());
        assertTrue(all("FileDownloader.broadcast.DOWNLOADED").isEmpty());

        // a plain cancel, with no extras, is for whatever is current
        app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class));
        await("FileDownloader.broadcast.CANCELLED", 3);
        // the worker takes the queued cancels for no download
        shadowOf((Looper) ReflectionHelpers.getField(services.get(FileDownloader.class).get(), "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(all("FileDownloader.broadcast.ERROR").isEmpty());
    }
}
