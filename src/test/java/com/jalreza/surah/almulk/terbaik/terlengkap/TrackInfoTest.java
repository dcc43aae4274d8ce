/*
 * Drives the audio screen under Robolectric through a row's context menu, covering the Track info
 * dialog and setting a track as an alarm, notification or ringtone sound. setUp binds real
 * AudioService and AudioCacheService instances and holds AsyncTask work in a queue. It also
 * records local broadcasts from the ringtone service and starts a local HTTP server that plays a
 * stream's status page and a remote track. Each test opens the screen through openScreen, which
 * also runs the playlist manager. It then picks a menu item and releases the queued work or the
 * main looper step by step, so it can check each dialog, toast, started activity or service and
 * media store write in order. tearDown tears down the screen, the services, the receiver and the
 * server in that order.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The track info dialog and setting a track as a sound, on the audio screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Shared prefix of the ringtone service's broadcast actions and intent extra keys; it ends in
     * a dot, so SERVICE + "ERROR" is the full action.
     */
    private static final String SERVICE = "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.";
    /**
     * The entry the shadow content resolver creates on the first insert; the saved sound's bytes
     * and the new default sound URI are both checked against it.
     */
    private static final Uri SOUND_URI = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
    /** Each section of the info dialog: heading, line and text. */
    private static final int[][] SECTIONS = {
            { R.id.artist_heading, R.id.artist_line, R.id.artist_text },
            { R.id.album_heading, R.id.album_line, R.id.album_text },
            { R.id.year_heading, R.id.year_line, R.id.year_text },
            { R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text },
            { R.id.description_heading, R.id.description_line, R.id.description_text } };

    private Application app;
    private HttpServer server;
    /**
     * Every service controller built here, so tearDown can destroy each one.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Null until a test calls openScreen; tearDown checks this before taking the screen down.
     */
    private ActivityController<Audio417921> screen;
    /** Background work of the info tasks waits here until the test runs it. */
    private final List<Runnable> backgroundWork = new ArrayList<>();
    /**
     * Actions in the order they arrive; one test compares the whole list, so order and count both
     * matter.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    /**
     * Runs before every test, so each test gets fresh services, an empty work queue and a new
     * server.
     */
    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AudioService audioService = bound(Robolectric.buildService(AudioService.class).create()).get();
        // A bindService with an intent equal to this one (START action, AudioService class) is
        // answered with the real service's binder instead of no connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audioService.onBind(null));
        AudioCacheService cacheService = bound(Robolectric.buildService(AudioCacheService.class).create()).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
        // AsyncTasks go into backgroundWork instead of running. The progress dialog is therefore
        // still showing when a test looks at it, and it can be cancelled before any work runs.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        // The same receiver is registered twice, once for each action; unregisterReceiver in
        // tearDown removes both.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(SERVICE + "RINGTONE_SET"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(SERVICE + "ERROR"));

        // Port 0 lets the system pick a free port; the tests read it back through
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The status page of a live stream on this server. It holds comma-separated fields with an
        // escaped ampersand; removing this context later makes the same fetch fail.
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>12,1,30,100,8,128,Song &amp; Co, live</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // Serves the track_3.wav asset, so the bytes the ringtone service saves can be compared
        // with the asset itself.
        server.createContext("/tone.wav", exchange -> {
            byte[] body = asset("track_3.wav");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Records the controller for tearDown and hands back the same object, so it can be used inline
     * while it is built.
     */
    private <T extends ServiceController<?>> T bound(T service) {
        services.add(service);
        return service;
    }

    @Test
    public void trackInfoOpensFromTheRowMenuAndCancels() {
        Audio417921 activity = openScreen();

        // Row 0 is the first playlist entry, shown as "Track 1".
        Dialog info = showTrackInfo(activity, 0);
        assertEquals("Track 1", text(info, R.id.title_text));
        // The placeholder wav has no tags: only the description section shows
        assertSections(info, R.id.description_heading);
        assertEquals("A short placeholder tone (A)", text(info, R.id.description_text));

        // Cancelling the progress dialog cancels the task: no info dialog follows
        select(activity, rowMenuItem(activity, 1, R.string.audio_context_menu_track_info));
        // The progress dialog that was just opened; it is cancelled while its task's work is still
        // queued.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        // The cancelled task's work still runs here. The check after it proves that no info dialog
        // replaced the progress dialog.
        runBackgroundWork();
        assertTrue(ShadowDialog.getLatestDialog() == progress);
        // Cancelling also clears the activity's pending task and item, so a later Track info
        // starts clean.
        assertNull(activity.trackInfoTask);
        assertNull(activity.pendingInfoItem);
    }

    @Test
    public void tagsAndStreamStatusDecideTheDialogSections() {
        Audio417921 activity = openScreen();
        // Every asset descriptor maps to one data source, which carries these tags
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // toDataSource goes through the transform set above, so this key is the one the activity's
        // retriever looks up for any asset it opens.
        DataSource tagged = DataSource.toDataSource(null, 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged title");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");

        // Row 2 gets a title, artist and year. No album tag is added, so the album section stays
        // gone while the description still shows.
        Dialog info = showTrackInfo(activity, 2);
        assertEquals("Tagged title", text(info, R.id.title_text));
        assertSections(info, R.id.artist_heading, R.id.year_heading, R.id.description_heading);
        assertEquals("An artist", text(info, R.id.artist_text));
        assertEquals("2001", text(info, R.id.year_text));

        // A live stream shows its server's status and song; one without status shows its title only
        int live = addLiveStream(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
        info = showTrackInfo(activity, live);
        // The station title, a blank line, then the song field with &amp; turned into & and its
        // own comma kept. Read from the expected text, the page fields 12, 30, 100, 8 and 128 come
        // out as listeners, peak, limit, unique listeners and bitrate.
        assertEquals("Station\n\nSong & Co, live", text(info, R.id.title_text));
        assertSections(info, R.id.shoutcast_heading);
        assertEquals("The stream is on the air\nListeners: 12 (8 unique)\nPeak listeners: 30\n"
                + "Listener limit: 100\nBitrate: 128 kbit/s", text(info, R.id.shoutcast_text));

        // HttpServer answers an unmatched path with 404, so the status fetch now fails.
        server.removeContext("/7.html");
        info = showTrackInfo(activity, live);
        assertEquals("Station", text(info, R.id.title_text));
        // With no headings given, every section must be gone.
        assertSections(info);
    }

    @Test
    public void setAsAlarmSoundAsksForPermissionsThenTheServiceSetsIt() throws IOException {
        // Storage is writable, so the permission steps below are the only thing standing in the
        // way.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app op is denied first, so choosing the sound must go through the system settings
        // screen.
        setCanWriteSettings(false);
        Audio417921 activity = openScreen();

        select(activity, rowMenuItem(activity, 1, R.string.audio_context_menu_alarm_sound));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());

        // The op must be allowed before the result comes back, because the activity reads canWrite
        // once the result arrives.
        setCanWriteSettings(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Grants storage using the request code the activity just used, which should lead to the
        // service being started.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
        // The output stream has to be registered before the service writes, or the bytes would not
        // be captured.
        ByteArrayOutputStream saved = expectSavedSound();
        // Runs the started intent synchronously on this thread, with no scheduler involved.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();

        // Row 1 is the track_2.wav asset, copied byte for byte.
        assertArrayEquals(asset("track_2.wav"), saved.toByteArray());
        ContentValues values = lastInsert();
        assertEquals("track_2.wav", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(Environment.DIRECTORY_ALARMS, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertFalse(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(SOUND_URI,
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        // LocalBroadcastManager delivers through a main-looper handler, so the RINGTONE_SET action
        // only arrives after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SERVICE + "RINGTONE_SET", broadcasts.get(0));
    }

    @Test
    public void ringtoneServiceFetchesAWebTrackAndReportsFailures() throws IOException {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ByteArrayOutputStream saved = expectSavedSound();
        // A remote file: the service downloads it from /tone.wav on this test's server.
        runRingtoneService(base + "/tone.wav", RingtoneManager.TYPE_NOTIFICATION);
        assertArrayEquals(asset("track_3.wav"), saved.toByteArray());
        assertTrue(lastInsert().getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals(SOUND_URI,
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

        // A missing track, and an unknown sound type, leave the ringtone as it was
        runRingtoneService(base + "/missing.wav", RingtoneManager.TYPE_RINGTONE);
        runRingtoneService(base + "/tone.wav", 99);
        // Neither failing run set a ringtone, so the default is still unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // One success from the notification run, then one error for each failing run, in the order
        // they ran.
        assertEquals(Arrays.asList(SERVICE + "RINGTONE_SET", SERVICE + "ERROR", SERVICE + "ERROR"), broadcasts);
    }

    @Test
    public void setTrackAsSoundRefusesWithAToast() {
        // With the permission already granted, no request dialog comes, and the first refusal is
        // the one caused by the read-only storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        Audio417921 activity = openScreen();

        select(activity, rowMenuItem(activity, 0, R.string.audio_context_menu_notification_sound));
        assertEquals("Unable to set the notification sound: no writable storage is available",
                ShadowToast.getTextOfLatestToast());

        // Storage is writable again, so the second refusal can only come from the stream itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int live = addLiveStream(activity, "http://127.0.0.1/stream");
        select(activity, rowMenuItem(activity, live, R.string.audio_context_menu_alarm_sound));
        assertEquals("Unable to set the alarm sound: a live stream can't be saved as a sound",
                ShadowToast.getTextOfLatestToast());

        // The menu was opened before the device was found to have no telephony
        MenuItem ringtone = rowMenuItem(activity, 0, R.string.audio_context_menu_ringtone);
        // Changed after the menu was built, so the ringtone item still exists but the device check
        // made on selection fails.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        select(activity, ringtone);
        assertEquals("Unable to set the ringtone: this device can't make phone calls",
                ShadowToast.getTextOfLatestToast());
        // A freshly built menu no longer offers the ringtone item.
        assertNull(rowMenuItem(activity, 0, R.string.audio_context_menu_ringtone));
        // None of the three refusals started the ringtone service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Opens the audio screen with its playlist loaded by the playlist manager. */
    private Audio417921 openScreen() {
        // setup() runs the activity through create, start, resume and becoming visible.
        screen = Robolectric.buildActivity(Audio417921.class).setup();
        Audio417921 activity = screen.get();
        // Drains every started service. Only playlist manager intents are run, synchronously; any
        // other started service is dropped here.
        for (Intent intent; (intent = nextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(Audio417921_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio417921_PlaylistManager.class, intent).create().handleIntent();
            }
        }
        return activity;
    }

    private Intent nextStartedService() {
        // Idling first lets services that are started from posted work show up in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Without measure and layout the RecyclerView makes no view holders, and
     * findViewHolderForAdapterPosition would return null. Only rows within the 480 by 1600 pixel
     * window are sure to get one.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    /** The item of a row's context menu (as a long-press opens it), or null when it is not offered. */
    private static MenuItem rowMenuItem(Audio417921 activity, int row, int titleId) {
        layout(activity);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Fills the menu through the row view's own context menu listener, as a long-press would.
        recycler.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Idles afterwards so that anything the handler posted has run before the test checks the
     * result.
     */
    private static void select(Audio417921 activity, MenuItem item) {
        activity.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs Track info on a row: the progress dialog, then the info dialog it opens. */
    private Dialog showTrackInfo(Audio417921 activity, int row) {
        // Robolectric prepares a managed dialog only when it creates it; Android prepares it on
        // every showDialog, which this removal stands in for.
        activity.removeDialog(2);
        select(activity, rowMenuItem(activity, row, R.string.audio_context_menu_track_info));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows at once, because the task's work is held in backgroundWork
        // until the next step.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        runBackgroundWork();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AlertDialog && info.isShowing());
        return info;
    }

    /**
     * Takes the work in the order it was queued and checks the list again after each run, in case
     * running work adds more. The idle that follows then runs the results posted to the main
     * thread.
     */
    private void runBackgroundWork() {
        while (!backgroundWork.isEmpty()) {
            backgroundWork.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a live stream titled "Station" to the screen's playlist and returns its row. */
    private static int addLiveStream(Audio417921 activity, String uri) {
        AudioItem.Builder builder = new AudioItem.Builder();
        builder.uri = uri;
        builder.title = "Station";
        builder.type = AudioItem.Type.LIVE_STREAM;
        Playlist playlist = Audio417921_PlaylistManager.getCurrentPlaylist();
        playlist.items.add(builder.build());
        ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().notifyDataSetChanged();
        return playlist.size() - 1;
    }

    /** Only the sections of the given headings show; the others are gone with their line and text. */
    private static void assertSections(Dialog info, Integer... visibleHeadings) {
        List<Integer> visible = Arrays.asList(visibleHeadings);
        for (int[] section : SECTIONS) {
            for (int id : section) {
                assertEquals(visible.contains(section[0]) ? View.VISIBLE : View.GONE,
                        info.findViewById(id).getVisibility());
            }
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets the WRITE_SETTINGS app op for this uid and package. The assert confirms that
     * Settings.System.canWrite reads the mode that was just set.
     */
    private void setCanWriteSettings(boolean allowed) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        assertEquals(allowed, Settings.System.canWrite(app));
    }

    /** Collects what is written to the first media store entry, which Robolectric numbers 1. */
    private static ByteArrayOutputStream expectSavedSound() {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(SOUND_URI, saved);
        return saved;
    }

    /**
     * The newest insert statement. The list comes back untyped, so the element is cast to read its
     * values.
     */
    private static ContentValues lastInsert() {
        List<?> inserts = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        return ((org.robolectric.shadows.ShadowContentResolver.InsertStatement) inserts.get(inserts.size() - 1))
                .getContentValues();
    }

    /**
     * Builds a REMOTE_FILE item as the activity would and runs the service synchronously. The idle
     * then delivers the broadcast the service sent.
     */
    private void runRingtoneService(String uri, int type) {
        AudioItem.Builder builder = new AudioItem.Builder();
        builder.uri = uri;
        builder.title = "Tone";
        builder.type = AudioItem.Type.REMOTE_FILE;
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SERVICE + "AUDIO_ITEM", builder.build())
                .putExtra(SERVICE + "RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole asset in 4 KB chunks until read returns -1; try-with-resources closes the
     * stream even when reading fails.
     */
    private byte[] asset(String name) throws IOException {
        try (InputStream in = app.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}

