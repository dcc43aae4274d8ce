/*
 * Robolectric tests of the Audio417921 screen running against real AudioService and
 * AudioCacheService instances. bindNewServices creates both services and registers their binders
 * with the shadow application, so the screen's bindService calls reach them; the shared service
 * field always holds the latest AudioService. Robolectric only records startService calls, so
 * runStartedServices drains them by hand and idles the main looper between each so posted work and
 * broadcasts land. Every screen opened goes into screens and every service into services, and
 * tearDown destroys them in that order.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen opened is kept here so tearDown can close it, including a second screen opened
     * within one test.
     */
    private final List<ActivityController<Audio417921>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Replaced by each bindNewServices call, so assertions always read the service the newest
     * screen is bound to.
     */
    private AudioService service;

    @Before
    public void setUp() {
        // Every media source reports 65,000 ms with no preparation delay, so players prepare at
        // once and the screen's total time reads 1:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65_000, 0));
        bindNewServices();
    }

    @After
    public void tearDown() {
        // Screens are closed before the services are destroyed, so each screen unbinds while its
        // service still exists.
        for (ActivityController<Audio417921> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
    }

    /** Fresh audio and cache services, handed to the screen's bindService. */
    private void bindNewServices() {
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        services.add(audio);
        services.add(cache);
        service = audio.get();
        // The shadow returns this binder only for a bind Intent equal to this one, by action and
        // component, so the action must be the one the screen binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AudioService.ACTION_START, null, app, AudioService.class),
                new ComponentName(app, AudioService.class), service.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.START", null, app,
                        AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.get().onBind(null));
    }

    /** Runs what the screen started: the playlist manager's LOAD and EXPAND, the audio commands. */
    private void runStartedServices() {
        // Idling first runs work posted by setup or a click, so its startService calls are queued
        // before the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // A command can start further services, so the loop keeps reading until the queue is empty
        // rather than taking a fixed count.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Commands run on the one bound service instance with flags 0 and start id 1, so
                // its state is what the screen observes.
                service.onStartCommand(intent, 0, 1);
            }
            else if (name.equals(Audio417921_PlaylistManager.class.getName())) {
                // Each playlist manager intent gets a fresh intent service whose handleIntent runs
                // synchronously here.
                Robolectric.buildIntentService(Audio417921_PlaylistManager.class, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Audio417921 openScreen() {
        // setup takes the activity through create, start and resume and makes it visible before
        // the started services are run.
        ActivityController<Audio417921> screen = Robolectric.buildActivity(Audio417921.class).setup();
        screens.add(screen);
        runStartedServices();
        return screen.get();
    }

    private void click(Audio417921 screen, int viewId) {
        screen.findViewById(viewId).performClick();
        // Running the started services after the click lets the command reach the service before
        // anything is asserted.
        runStartedServices();
    }

    private void tapRow(Audio417921 screen, int index) {
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(index).performClick();
        runStartedServices();
    }

    private String text(Audio417921 screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private String sharedText(Audio417921 screen) {
        // Sharing starts an activity, and getNextStartedActivity consumes it, so each call reads
        // the next share in order.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aTappedRowPlaysAndTheControlsActOnTheService() {
        Audio417921 screen = openScreen();
        // Row 1 is the second row, so its track title is Track 2.
        tapRow(screen, 1);
        assertEquals(AudioService.State.Playing, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("Track 2", text(screen, R.id.track_title));
        // The 65,000 ms duration from setUp is 65 seconds, shown as 1:05.
        assertEquals("1:05", text(screen, R.id.time_total));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        // The seek bar's maximum is the track duration in milliseconds.
        assertEquals(65_000, seekBar.getMax());

        click(screen, R.id.pause);
        assertEquals(AudioService.State.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Next moves from index 1 to index 2, Track 3, and the service plays again even though it
        // was paused.
        click(screen, R.id.next);
        assertEquals(AudioService.State.Playing, service.getState());
        assertEquals("Track 3", text(screen, R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatSwitchWithAToastAndAreKeptByANewScreen() {
        Audio417921 screen = openScreen();
        click(screen, R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
        click(screen, R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        // The menu items set the modes directly, and the last click leaves shuffle on and repeat
        // at ALL_TRACKS.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getPlaylist().shuffleMode);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);

        // The first screen is closed and fresh services are bound, so the modes checked next
        // cannot come from the old service objects.
        screens.remove(0).pause().stop().destroy();
        bindNewServices();
        Audio417921 reopened = openScreen();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        // From ALL_TRACKS the repeat indicator turns repeat off, and its toast says so.
        click(reopened, R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePlayingTrackAndARowItsOwn() {
        Audio417921 screen = openScreen();
        tapRow(screen, 1);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, "Track 2"), sharedText(screen));

        // A real context menu is built for the first row, because no menu pops up under
        // Robolectric.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(0).createContextMenu(menu);
        assertEquals("Track 1", menu.getHeaderTitle().toString());
        // Share is expected as the last item of the row's menu.
        MenuItem share = menu.getItem(menu.size() - 1);
        assertEquals(screen.getString(R.string.audio_context_menu_share), share.getTitle().toString());
        // The item is passed straight to onContextItemSelected, as a tap on it would pass it.
        screen.onContextItemSelected(share);
        assertEquals(screen.getString(R.string.listening_to, "Track 1"), sharedText(screen));
    }
}
