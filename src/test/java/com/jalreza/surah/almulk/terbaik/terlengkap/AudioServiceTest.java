/*
 * Robolectric tests of AudioService on its own: its commands, its advance when a track ends, and a
 * play request that waits for a playlist expansion. The service is given a three-track playlist
 * from PlaylistTest.playlist, and every media source lasts DURATION ms, so idling the main looper
 * that long finishes a track. A local broadcast receiver writes each state or track broadcast into
 * events. send and broadcasts return and clear what has built up, so each assertion sees only the
 * broadcasts of its own step.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Serves both as every track's length and as the idle time that carries playback to a track's
     * end.
     */
    private static final int DURATION = 2000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** STATE_CHANGED as the state's name, TRACK_CHANGED as "track " and its index. */
    private final List<String> events = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing track index shows up as "track -1".
            events.add(AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())
                    ? intent.getStringExtra(AudioService.EXTRA_STATE)
                    : "track " + intent.getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        }
    };
    private ServiceController<AudioService> controller;
    private AudioService service;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        // A broadcast that carries the default category only matches a filter that lists it; one
        // without categories matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        // The playlist is set directly, so commands index into tracks Track 1 to Track 3.
        service.setPlaylist(PlaylistTest.playlist("list", 3));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.destroy();
    }

    /** Sends a command (with a track index unless it is -1) and returns the broadcasts it made. */
    private List<String> send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (index >= 0) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        }
        // Runs onStartCommand with flags 0 and start id 1, as a real start would.
        controller.withIntent(intent).startCommand(0, 1);
        // Idling zero ms runs what is already due without letting any playback time pass.
        return broadcasts(0);
    }

    /** Lets millis of playback pass and returns the broadcasts made meanwhile. */
    private List<String> broadcasts(long millis) {
        // Advancing the looper clock lets the shadow player reach a track's end and fire its
        // completion.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        List<String> sent = new ArrayList<>(events);
        events.clear();
        return sent;
    }

    @Test
    public void commandsChangeTheStateWithTheirBroadcasts() {
        // Playing index 1 broadcasts Preparing, then the new index, then Playing; index 1's text
        // is Track 2.
        assertEquals(asList("Preparing", "track 1", "Playing"), send(AudioService.ACTION_PLAY, 1));
        assertEquals("Track 2", service.getNowPlayingText());
        assertEquals(DURATION, service.getDuration());
        assertEquals(asList("Paused"), send(AudioService.ACTION_PAUSE, -1));
        // PLAY resumes the paused track where it was
        assertEquals(asList("Playing"), send(AudioService.ACTION_PLAY, -1));
        // Next moves from index 1 to 2, and the following previous moves back from 2 to 1.
        assertEquals(asList("Preparing", "track 2", "Playing"), send(AudioService.ACTION_NEXT, -1));
        assertEquals(asList("Preparing", "track 1", "Playing"), send(AudioService.ACTION_PREV, -1));
        assertEquals(asList("Stopped"), send(AudioService.ACTION_STOP, -1));
        // After STOP no track stays loaded.
        assertFalse(service.isTrackLoaded());
    }

    @Test
    public void aTrackEndPlaysTheNextByTheRepeatMode() {
        send(AudioService.ACTION_PLAY, 1);
        // With repeat OFF, the end of track 1 advances to track 2.
        assertEquals(asList("Preparing", "track 2", "Playing"), broadcasts(DURATION));
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // ONE_TRACK replays the same track 2 when it ends.
        assertEquals(asList("Preparing", "track 2", "Playing"), broadcasts(DURATION));
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps from the last index, 2, round to 0.
        assertEquals(asList("Preparing", "track 0", "Playing"), broadcasts(DURATION));
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        send(AudioService.ACTION_PLAY, 2);
        // With repeat OFF, the end of the last track stops playback instead of advancing.
        assertEquals(asList("Stopped"), broadcasts(DURATION));
    }

    @Test
    public void aPlayForAnotherPlaylistWaitsForItsExpansion() {
        // as the audio screen's autoplay sends it, for a track of the expanded playlist
        String id = "Audio417921/playlist_10";
        // The playlist id differs from the loaded "list", so the service must wait for that
        // playlist before playing.
        controller.withIntent(new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1).putExtra(AudioService.EXTRA_PLAYLIST_ID, id)
                .putExtra(AudioService.EXTRA_TITLE, "Track 2")).startCommand(0, 1);
        // No broadcast yet, so the command is held rather than played on the current playlist.
        assertEquals(asList(), broadcasts(0));

        // A seed with the same key is made current, so the manager expands the playlist the
        // waiting command names.
        Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(app);
        seed.key = id;
        Audio417921_PlaylistManager.setCurrentPlaylist(seed.build());
        // Extra-name prefix for the resource array ids the EXPAND action reads.
        String extra = "com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.";
        Robolectric.buildIntentService(Audio417921_PlaylistManager.class,
                new Intent(Audio417921_PlaylistManager.getActionPrefix() + "action.EXPAND")
                        .putExtra(extra + "FILES_RES_ID", R.array.Audio417921_track_files)
                        .putExtra(extra + "TITLES_RES_ID", R.array.Audio417921_track_titles)
                        .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Audio417921_track_descriptions)
                        .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.Audio417921_track_types))
                .create().handleIntent();
        // The current playlist is static, so it is cleared here to keep it from reaching later
        // tests.
        Audio417921_PlaylistManager.setCurrentPlaylist(null);
        // The finished expansion releases the held command, which plays index 1 as usual.
        assertEquals(asList("Preparing", "track 1", "Playing"), broadcasts(0));
        // The service now holds the expanded playlist of three tracks built from the resource
        // arrays.
        assertEquals(3, service.getPlaylist().size());
    }
}
