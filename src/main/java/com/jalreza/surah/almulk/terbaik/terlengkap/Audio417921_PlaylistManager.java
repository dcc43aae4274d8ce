/*
 * Loads, expands and saves one shared playlist as a background IntentService, recording progress
 * as a status name in private SharedPreferences and announcing results through local broadcasts.
 * Requests are intents whose action is the action prefix plus "action.LOAD", "action.EXPAND",
 * "action.SAVE" or "action.CANCEL"; onHandleIntent handles the first three one at a time on the
 * worker thread, while CANCEL takes effect at once in onStartCommand by raising a flag and
 * cancelling the current file or expander. LOAD stores its result in the static currentPlaylist,
 * EXPAND reads and replaces it, and SAVE writes it, so EXPAND and SAVE need an earlier successful
 * LOAD or setCurrentPlaylist call. Other components read the persisted status through the static
 * getStatus helpers without binding to the service.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio417921_PlaylistManager extends IntentService {

    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate, which runs before any intent is handled, so every broadcast helper can
     * rely on it being set.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * In-memory copy of the last status; setStatus keeps it in step with the preference, and
     * broadcastError and onDestroy read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The currently loaded playlist
    private static Playlist currentPlaylist;

    // Used for reading and writing the playlist file
    private volatile Playlist.PlaylistFile playlistFile;

    // Used for expanding the playlist
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audio417921_PlaylistManager() {
        super("Audio417921_PlaylistManager");
    }

    /**
     * The prefix ends with a dot; dropping that last character gives the SharedPreferences file
     * name used by getStatus and writeStatusPreference, so both must keep computing it the same
     * way.
     */
    public static String getActionPrefix() {
        return "com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.";
    }

    /**
     * Reads the persisted status, so it works from any component. Returns UNKNOWN when nothing has
     * been stored yet; a stored string that is not an enum constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(Audio417921_PlaylistManager.getActionPrefix().substring(0, Audio417921_PlaylistManager.getActionPrefix().length() - 1),
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True only while the last persisted status is LOADING or EXPANDING, so a status such as STALE
     * or SAVED makes it false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audio417921_PlaylistManager.getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audio417921_PlaylistManager.getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audio417921_PlaylistManager.getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Builds an explicit intent aimed at this service. An intent without the max-age extra gets
     * one day from onHandleIntent's default, so this factory's zero changes behaviour.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audio417921_PlaylistManager.getActionPrefix() + "action.LOAD",
                null, context, Audio417921_PlaylistManager.class);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.FILENAME", filename);
        // A max age of zero disables the staleness check
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * commit is synchronous, so a getStatus call made after setStatus returns the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPreference("STATUS", status);
    }

    private void writeStatusPreference(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(Audio417921_PlaylistManager.getActionPrefix().substring(0, Audio417921_PlaylistManager.getActionPrefix().length() - 1),
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null on a stale, missing, unreadable, cancelled or FAILED read; only a fresh,
     * readable file yields a Playlist, and then the status is FRESH and AudioService is told
     * before onHandleIntent broadcasts.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        this.playlistFile = new Playlist.PlaylistFile();
        if (this.playlistFile != null) {
            try {
                // The clock is read before the file so the age covers the whole read. Example: a
                // clock of 1,000,000 and a file timestamp of 940,000 give an age of 60,000 ms,
                // well within the one-day default of 86,400,000.
                long fileAgeMilliSecs = System.currentTimeMillis();
                this.playlistFile.read(this, filename);
                // A cancelled read returns null without changing the status, and onHandleIntent
                // reports CANCELLED_LOADING. A failed read throws.
                if (!this.playlistFile.isCancelled() &&
                        (this.playlistFile.state != Playlist.PlaylistFile.FileState.FAILED)) {
                    fileAgeMilliSecs -= this.playlistFile.timestamp;
                    // A max age of zero or less skips this check. A negative age, meaning a file
                    // timestamp later than the clock, counts as stale just like an age over the
                    // limit.
                    if ((maxAgeMilliSecs > 0) && ((fileAgeMilliSecs < 0L) ||
                            (fileAgeMilliSecs > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = new Playlist(this.playlistFile, this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.notifyPlaylistLoaded(playlist);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or a failed write all fall through to
     * ERROR_SAVING plus an error broadcast; only a completed write returns early after SAVED and
     * the PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !("".equals(filename))) {
            // Setting SAVING before the write also makes onDestroy leave this file operation
            // alone.
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new Playlist.PlaylistFile(playlist);
            if (this.playlistFile == null) {
                return;
            }
            try {
                this.playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audio417921_PlaylistManager.getActionPrefix() +
                "broadcast." + "PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                + "extra." + "FILENAME", filename);
        this.broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Carries the current status name so receivers can tell which failure happened; filename and
     * playlist id are added only when given, and callers pass null for whichever does not apply.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audio417921_PlaylistManager.getActionPrefix() +
                "broadcast." + "ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                + "extra." + "STATUS", this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                    + "extra." + "FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                    + "extra." + "PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A read or write is marked cancelled only when the status is not SAVING, so a save already
     * under way is left to finish.
     */
    @Override
    public void onDestroy() {
        // Cancel file read/write operation
        if ((this.status != PlaylistStatus.SAVING) &&
                (this.playlistFile != null) && (
                (this.playlistFile.state == Playlist.PlaylistFile.FileState.READING) ||
                        (this.playlistFile.state == Playlist.PlaylistFile.FileState.WRITING))) {
            this.playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }

        // Cancel playlist expansion
        if ((this.playlistExpander != null) &&
                ((this.playlistExpander.state == Playlist.PlaylistExpander.State.PENDING) ||
                        (this.playlistExpander.state == Playlist.PlaylistExpander.State.EXPANDING))) {
            // Only a PENDING or EXPANDING expander is cancelled; a finished one is left untouched.
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audio417921_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is persisted before any work so pollers using isLoadingOrExpanding see
                // the load at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                        ("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." + "extra.") + "FILENAME");
                // Without this extra the file must be at most one day old; createLoadIntent sends
                // zero to turn the check off.
                long maxAgeMilliSecs = intent.getLongExtra(
                        ("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." + "extra.") +
                                "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if ((filename != null) && !("".equals(filename))) {
                    Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
                    // The cancellation test comes before the null test because a cancelled read
                    // also yields null; this keeps CANCELLED_LOADING apart from
                    // PLAYLIST_NOT_LOADED. The expander checked here can be left over from an
                    // earlier EXPAND request.
                    if (this.cancelled ||
                            ((this.playlistFile != null) && (this.playlistFile.isCancelled())) ||
                            ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audio417921_PlaylistManager.getActionPrefix() +
                                "broadcast." + "PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                                "extra." + "STATUS", this.status.name());
                        broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                                "extra." + "FILENAME", filename);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                    } else {
                        // Loaded playlist successfully
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audio417921_PlaylistManager.getActionPrefix() +
                                    "broadcast." + "PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the new playlist.
                            Audio417921_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                                    + "extra." + "FILENAME", filename);
                            broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                                    + "extra." + "PLAYLIST_ID",
                                    playlist.id);
                            this.broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A missing or empty filename never touches the file system and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((Audio417921_PlaylistManager.getActionPrefix() +
                    "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always works from the static current playlist; with none loaded it
                // jumps to the ERROR_EXPANDING branch at the end.
                Playlist playlist = Audio417921_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Playlist newPlaylist = null;
                    // Kept before expansion so error broadcasts still name the original playlist's
                    // id.
                    final String playlistBaseId = playlist.id;
                    int filesArrayResId = intent.getIntExtra(("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                                    "extra.") + "FILES_RES_ID",
                            0);
                    int titlesArrayResId = intent.getIntExtra(("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                                    "extra.") + "TITLES_RES_ID",
                            0);
                    int descriptionsArrayResId = intent.getIntExtra(("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                                    "extra.") + "DESCRIPTIONS_RES_ID",
                            0);
                    final int trackTypesArrayResId = intent.getIntExtra(("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                                    "extra.") +
                                    "TRACK_TYPES_RES_ID",
                            0);
                    final String filename = intent.getStringExtra(("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." +
                            "extra.") + "FILENAME");
                    // Saving needs both the boolean extra and a filename other than "". A null
                    // filename passes this test, since "".equals(null) is false, and is then
                    // rejected by savePlaylist with ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) &&
                            intent.getBooleanExtra(("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager." + "extra.") +
                                    "SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before expansion starts skips the resource work and
                    // reports CANCELLED_EXPANDING with the current id.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else {
                        if (playlist != null) {
                            final Resources resources = Audio417921_PlaylistManager.this.getResources();
                            if (resources != null) {
                                // The new expander starts from the current playlist's id and title
                                // and copies its repeat mode, position and shuffle mode, so the
                                // expanded playlist keeps the playback state; addTracks then takes
                                // the four resource arrays and build produces the result.
                                this.playlistExpander = new Playlist.PlaylistExpander(playlist.id,
                                        playlist.title);
                                if (playlistExpander != null) {
                                    final String[] filesArray = resources.getStringArray(filesArrayResId);
                                    String[] titlesArray = resources.getStringArray(titlesArrayResId);
                                    String[] descriptionsArray = resources.getStringArray(descriptionsArrayResId);
                                    String[] trackTypesArray = resources.getStringArray(trackTypesArrayResId);
                                    playlistExpander.title = playlist.title;
                                    playlistExpander.repeatMode = playlist.repeatMode;
                                    playlistExpander.position = playlist.position;
                                    playlistExpander.shuffleMode = playlist.shuffleMode;
                                    newPlaylist = playlistExpander.addTracks(filesArray, titlesArray,
                                            descriptionsArray, trackTypesArray).build();
                                }
                            }
                        }
                    }
                    // An expander cancelled mid-way takes precedence over an empty result. If the
                    // cancel flag is set and nothing was built, neither branch below sends
                    // anything, and the CANCELLED_EXPANDING status and broadcast from the earlier
                    // check stand.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistBaseId);
                    } else if ((newPlaylist == null) && !this.cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistBaseId);
                    } else {
                        // Expanded playlist successfully
                        if (newPlaylist != null) {
                            // EXPANDED is persisted before AudioService and the broadcast
                            // receivers hear of the new playlist.
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist; currentPlaylist
                            // switches to it just below.
                            AudioService.notifyPlaylistExpanded(newPlaylist);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audio417921_PlaylistManager.getActionPrefix() +
                                    "broadcast." + "PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with loading, currentPlaylist is swapped before sending so
                            // receivers see the expanded playlist.
                            Audio417921_PlaylistManager.currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager."
                                            + "extra." + "PLAYLIST_ID",
                                    newPlaylist.id);
                            this.broadcaster.sendBroadcast(broadcastIntent);
                            // Saving runs after the expansion broadcast, and savePlaylist
                            // overwrites EXPANDED with SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                this.savePlaylist(newPlaylist, filename);
                            }
                        }
                    }
                } else {
                    // No playlist has been loaded or set, so there is no id to include in the
                    // error broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((Audio417921_PlaylistManager.getActionPrefix() +
                    "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = Audio417921_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(
                        "com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.FILENAME");
                // With no current playlist this ends in ERROR_SAVING, because savePlaylist checks
                // for null before writing.
                this.savePlaylist(playlist, filename);
            } else if ((Audio417921_PlaylistManager.getActionPrefix() +
                    "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it joins the queue, so a CANCEL takes
     * effect while an earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ((getActionPrefix() + "action.CANCEL").equals(intent.getAction()))) {
            // The flag is checked after a load and before and after an expansion, turning the
            // outcome into CANCELLED_LOADING or CANCELLED_EXPANDING.
            this.cancelled = true;
            // Cancel file read/write operation
            if (this.playlistFile != null) {
                this.playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }

            // Cancel playlist expansion
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }

            // Asks the service to stop; onDestroy then cancels any file operation or expansion
            // still running.
            stopSelf();
        }
        // The CANCEL intent is still queued here, and onHandleIntent does nothing with it when it
        // comes up.
        return super.onStartCommand(intent, flags, startId);
    }
}
