/*
 * Robolectric tests for Audio417921_PlaylistManager. Intents are run one at a time through fresh
 * service instances, and the tests check its local broadcasts, the statuses it writes to shared
 * preferences and the static current playlist. setUp registers a receiver for the five broadcast
 * actions and a preference listener, and send() clears both logs before each intent. The tests
 * cover expand, save and load round trips, missing and stale files, cancelling queued work on the
 * worker looper, and two managers saving the same file at the same time. tearDown clears the
 * static playlist so that no test inherits another's.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio417921_PlaylistManagerTest {

    /**
     * The extras use this fixed prefix, not the one from getActionPrefix.
     */
    private static final String EXTRA = "com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.";
    private static final String FILE = "Audio417921_playlist.json";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            broadcasts.add(intent);
        }
    };
    // Held here: the preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener statusListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // This logs the new value of whatever key changed, so statuses holds the
                    // written status values in order.
                    statuses.add(prefs.getString(key, null));
                }
            };

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            // names() later cuts each action down to the part after its last dot, such as
            // "PLAYLIST_SAVED".
            filter.addAction(Audio417921_PlaylistManager.getActionPrefix() + "broadcast." + name);
        }
        // Listing the default category lets broadcasts that carry it still match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        String prefix = Audio417921_PlaylistManager.getActionPrefix();
        // The preferences file is named after the action prefix without its final character.
        context.getSharedPreferences(prefix.substring(0, prefix.length() - 1), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(statusListener);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        // The current playlist is static and outlives the test unless it is reset here.
        Audio417921_PlaylistManager.setCurrentPlaylist(null);
    }

    private static Intent intent(String action) {
        // The intent is explicit and names the manager class. Its action is the prefix, "action."
        // and the command name.
        return new Intent(Audio417921_PlaylistManager.getActionPrefix() + "action." + action, null,
                RuntimeEnvironment.getApplication(), Audio417921_PlaylistManager.class);
    }

    private static Intent load(long maxAge) {
        // MAX_AGE_MILLISECS is the oldest a saved playlist may be and still load.
        return intent("LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /** Has a new manager handle the intent, as its worker thread would, and delivers the broadcasts. */
    private List<String> send(Intent intent) {
        broadcasts.clear();
        statuses.clear();
        // handleIntent runs onHandleIntent on the test thread. The only state shared between calls
        // is the file and the static current playlist.
        Robolectric.buildIntentService(Audio417921_PlaylistManager.class, intent).create().handleIntent();
        // LocalBroadcastManager delivers through the main looper, so nothing reaches the receiver
        // until it is idled.
        ShadowLooper.idleMainLooper();
        return names();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Intent broadcast : broadcasts) {
            String action = broadcast.getAction();
            names.add(action.substring(action.lastIndexOf('.') + 1));
        }
        return names;
    }

    private String broadcastStatus() {
        return broadcasts.get(broadcasts.size() - 1).getStringExtra(EXTRA + "STATUS");
    }

    @Test
    public void expandSavesThePlaylistAndLoadGivesItBack() {
        // As the audio screen's refresh does: an empty playlist with its settings, then EXPAND
        Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(context);
        // The key comes back as the PLAYLIST_ID of the EXPANDED broadcast.
        seed.key = "Audio417921/playlist_10";
        seed.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        seed.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        Audio417921_PlaylistManager.setCurrentPlaylist(seed.build());
        Intent expand = intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio417921_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio417921_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio417921_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio417921_track_types)
                .putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);

        // SAVE_AFTER_EXPANDING makes one intent produce both broadcasts, in this order.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), send(expand));
        assertEquals(Arrays.asList("EXPANDING", "EXPANDED", "SAVING", "SAVED"), statuses);
        Playlist expanded = Audio417921_PlaylistManager.getCurrentPlaylist();
        assertEquals(seed.key, broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(3, expanded.size());
        // Index 1 is the second of the three tracks from the resource arrays.
        assertEquals("track_2.wav", expanded.getUri(1));
        assertEquals("Track 2", expanded.getItem(1).title);
        assertEquals(AudioItem.Type.ASSET, expanded.getItem(1).type);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, expanded.shuffleMode);
        // Shuffle mode makes the expansion fill shuffledItems with all three items.
        assertEquals(3, expanded.shuffledItems.size());

        // SAVE replaces the file that EXPAND wrote; LOAD reads the playlist back
        expanded.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        expanded.title = "Saved title";
        expanded.setCurrentIndex(2);
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), send(intent("SAVE").putExtra(EXTRA + "FILENAME", FILE)));
        assertEquals(FILE, broadcasts.get(0).getStringExtra(EXTRA + "FILENAME"));
        // Clearing the playlist makes LOAD read the file rather than keep the object already in
        // memory.
        Audio417921_PlaylistManager.setCurrentPlaylist(null);

        assertEquals(Arrays.asList("PLAYLIST_LOADED"), send(load(DAY)));
        // The file was saved moments ago, well inside DAY, so it is FRESH.
        assertEquals(Arrays.asList("LOADING", "FRESH"), statuses);
        Playlist loaded = Audio417921_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.id, broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(expanded.items, loaded.items);
        assertEquals(expanded.shuffledItems, loaded.shuffledItems);
        assertEquals("Saved title", loaded.title);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, loaded.repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(2, loaded.getCurrentIndex());
        // The timestamp set at expansion survives SAVE and LOAD, and it is this value that LOAD
        // compares with MAX_AGE.
        assertEquals(expanded.timestamp, loaded.timestamp);
    }

    @Test
    public void loadRefusesMissingAndStaleFiles() {
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), send(load(DAY)));
        // With no file yet, the status appears both in the broadcast and in the preferences that
        // getStatus reads.
        assertEquals("NOT_FOUND", broadcastStatus());
        assertEquals(PlaylistStatus.NOT_FOUND, Audio417921_PlaylistManager.getStatus(context));

        Playlist.PlaylistExpander old = new Playlist.PlaylistExpander("old", "Old");
        Playlist oldPlaylist = old.addTracks(new String[] {"a.mp3"}, new String[] {"A"}, new String[] {""},
                new String[] {"ASSET"}).build();
        // The file is written now, yet the next load finds it STALE. The age therefore comes from
        // this stored timestamp, two days against a limit of one, not from the time of the write.
        oldPlaylist.timestamp = System.currentTimeMillis() - 2 * DAY;
        Audio417921_PlaylistManager.setCurrentPlaylist(oldPlaylist);
        send(intent("SAVE").putExtra(EXTRA + "FILENAME", FILE));
        Audio417921_PlaylistManager.setCurrentPlaylist(null);

        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), send(load(DAY)));
        assertEquals("STALE", broadcastStatus());
        assertEquals(Arrays.asList("LOADING", "STALE"), statuses);
        // A stale file is not installed as the current playlist.
        assertNull(Audio417921_PlaylistManager.getCurrentPlaylist());

        // The screen's createLoadIntent asks for no age limit
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), send(Audio417921_PlaylistManager.createLoadIntent(context, FILE)));
        // createLoadIntent gives no age limit, so the two-day-old playlist loads.
        assertEquals("old", Audio417921_PlaylistManager.getCurrentPlaylist().id);
    }

    @Test
    public void cancelDropsTheLoadAndExpansionInHand() {
        Playlist current = new Playlist.PlaylistExpander("current", "Current").addTracks(new String[0],
                new String[0], new String[0], new String[0]).build();
        Audio417921_PlaylistManager.setCurrentPlaylist(current);
        // Saving an empty playlist leaves a file for the queued LOAD to find.
        send(intent("SAVE").putExtra(EXTRA + "FILENAME", FILE));

        // CANCEL comes while a LOAD and an EXPAND wait on the manager's worker thread
        IntentServiceController<Audio417921_PlaylistManager> controller =
                Robolectric.buildIntentService(Audio417921_PlaylistManager.class).create();
        Audio417921_PlaylistManager manager = controller.get();
        // The IntentService keeps its worker looper in mServiceLooper. Pausing it queues the
        // following starts without handling them.
        ShadowLooper worker = shadowOf((Looper) ReflectionHelpers.getField(manager, "mServiceLooper"));
        worker.pause();
        broadcasts.clear();
        manager.onStartCommand(load(0), 0, 1);
        manager.onStartCommand(intent("EXPAND"), 0, 2);
        // CANCEL acts in onStartCommand, before the worker runs, as the isStoppedBySelf check
        // shows.
        manager.onStartCommand(intent("CANCEL"), 0, 3);
        assertTrue(shadowOf(manager).isStoppedBySelf());
        // The queued LOAD and EXPAND now run and report that they were cancelled instead of doing
        // their work.
        worker.idle();
        controller.destroy();
        ShadowLooper.idleMainLooper();

        assertEquals(2, broadcasts.size());
        assertEquals("CANCELLED_LOADING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        assertEquals("CANCELLED_EXPANDING", broadcasts.get(1).getStringExtra(EXTRA + "STATUS"));
        // The cancelled EXPAND still names the playlist it would have expanded.
        assertEquals("current", broadcasts.get(1).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertSame(current, Audio417921_PlaylistManager.getCurrentPlaylist());
        // The stored status is the last one written, the cancelled EXPAND's.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio417921_PlaylistManager.getStatus(context));
    }

    @Test
    public void twoManagersSavingAtOnceBothWriteTheFile() throws Exception {
        // The same 200 strings fill all four arrays, making the file large enough for the two
        // writers' saves to overlap.
        String[] tracks = Collections.nCopies(200, "ASSET").toArray(new String[0]);
        Audio417921_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("big", "Big").addTracks(tracks, tracks, tracks, tracks).build());
        broadcasts.clear();
        List<Thread> workers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            final Audio417921_PlaylistManager manager =
                    Robolectric.buildIntentService(Audio417921_PlaylistManager.class).create().get();
            workers.add(new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int save = 0; save < 100; save++) {
                        // onHandleIntent is called directly on two threads, with 100 saves each,
                        // so the two managers write the same file at the same time.
                        manager.onHandleIntent(intent("SAVE").putExtra(EXTRA + "FILENAME", FILE));
                    }
                }
            }));
        }
        for (Thread worker : workers) {
            worker.start();
        }
        for (Thread worker : workers) {
            worker.join();
        }
        ShadowLooper.idleMainLooper();
        // 2 × 100 saves must give 200 PLAYLIST_SAVED broadcasts.
        assertEquals(200, Collections.frequency(names(), "PLAYLIST_SAVED"));
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), send(load(DAY)));
        // After all the overlapping writes, the file must still load complete, with 200 tracks.
        assertEquals(200, Audio417921_PlaylistManager.getCurrentPlaylist().size());
    }
}
