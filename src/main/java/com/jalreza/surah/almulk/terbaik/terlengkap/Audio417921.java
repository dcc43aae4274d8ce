/*
 * Shows a list of audio tracks with play, pause, seek, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService while an AudioCacheService tracks
 * downloaded copies. onStart binds both services and registers three local broadcast receivers.
 * Service state, playlist-manager results and ringtone results reach the UI through those
 * receivers, and onStop undoes all of it. The playlist is either built at once in onCreate from
 * four string-array resources or requested from Audio417921_PlaylistManager through LOAD and
 * EXPAND intents. The finished playlist arrives as a broadcast and is read back from the manager's
 * static current playlist. Shuffle and repeat modes are kept in shared preferences, and
 * context-menu entries queue downloads, set system sounds after permission prompts, or fetch track
 * metadata into a dialog.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.surah.almulk.terbaik.terlengkap.ads.AdConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity for one audio playlist. It is its own click listener for the music controls and
 * receives row clicks and row context-menu requests from PlaylistAdapter, which it creates with
 * itself as both callbacks.
 */
public class Audio417921 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ContextMenuCallback, PlaylistAdapter.ItemClickCallback {

    private static boolean ready = true;
    /**
     * Static, so every instance of this activity shares one coordinator when
     * shouldShowInterstitial decides whether an interstitial may appear.
     */
    private static AndromoActivity.AdCoordinator adCoordinator = new AndromoActivity.AdCoordinator();

    /**
     * Receives the audio service's local broadcasts and mirrors them into the controls. onStart
     * creates and registers it, and onStop unregisters it and drops the reference.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts unless this activity's playlist is the one being played
            if (!Audio417921.this.isPlayingPlaylist()) {
                return;
            }

            // The state extra holds the name of an AudioService.State constant, and valueOf turns
            // it back into the enum. A missing extra (null) or a name that is not a constant
            // throws instead of reaching the default branch.
            if (Audio417921.BROADCAST_STATE_CHANGED.equals(action)) {
                String stateStr = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.STATE");
                intent.getIntExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYER_TYPE", 0);
                switch (AudioService.State.valueOf(stateStr)) {
                    // A new track is being prepared: the title is taken from the service, the
                    // pause button is shown, any pause blink is stopped and position and time are
                    // reset to zero before playback reports a position.
                    case Preparing:
                        if (Audio417921.this.audioService != null) {
                            Audio417921.this.setTrackTitle(Audio417921.this.audioService.getNowPlayingText());
                        }
                        Audio417921.this.updatePlayPauseButtons(true);
                        Audio417921.this.stopBlinking();
                        if (Audio417921.this.seekBar != null) {
                            Audio417921.this.seekBar.setProgress(0);
                        }
                        Audio417921.this.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        Audio417921.this.resetProgress();
                        Audio417921.this.updatePlayPauseButtons(false);
                        Audio417921.this.stopBlinking();
                        // On stop the title is blanked, except when it already reads the no_track
                        // text, so that message stays visible.
                        if (Audio417921.this.statusText != null
                                && !Audio417921.this.statusText.equals(getString(R.string.no_track))) {
                            Audio417921.this.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        Audio417921.this.updateMusicControls();
                        Audio417921.this.updatePlayPauseButtons(true);
                        Audio417921.this.stopBlinking();
                        break;

                    case Paused:
                        Audio417921.this.updatePlayPauseButtons(false);
                        Audio417921.this.startBlinking();
                        break;

                    default:
                        break;
                }
                // Every state change also rebinds all rows, so row views that depend on the
                // service's state are redrawn with the new one.
                RecyclerView.Adapter adapter = Audio417921.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (Audio417921.BROADCAST_POSITION_CHANGED.equals(action)) {
                if (Audio417921.this.seekBar != null) {
                    // The position extra uses the same units as the seek bar's maximum, which
                    // updateMusicControls takes from getDuration, so the thumb and the formatted
                    // time stay in step.
                    int seekPartialPosition = intent.getIntExtra(
                            "com.jalreza.surah.almulk.terbaik.terlengkap.extra.SEEK_POSITION", 0);
                    Audio417921.this.seekBar.setProgress(seekPartialPosition);
                    Audio417921.this.setCurrentTimeText(TimeFormatter.format(seekPartialPosition));
                }
            } else if (Audio417921.BROADCAST_TRACK_CHANGED.equals(action)) {
            } else if (Audio417921.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String text = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A real text is still blanked while the
                // service is stopped and the title is not already no_track, which is the same rule
                // the Stopped case applies.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.State.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                Audio417921.this.setTrackTitle(text);
            } else if (Audio417921.BROADCAST_ERROR.equals(action)) {
                // An error message replaces the track title; a broadcast without the message
                // leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audio417921.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives results from Audio417921_PlaylistManager. The playlist is never in the intent: it
     * is read from the manager's static getCurrentPlaylist after the broadcast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before this.playlist is replaced, because it asks whether the service
                // holds no playlist or the old local one. Only then is the service switched to the
                // freshly loaded list; a service playing some other playlist is left alone.
                boolean updateService = Audio417921.this.audioService != null
                        && (Audio417921.this.audioService.getPlaylist() == null
                        || Audio417921.this.audioService.getPlaylist().isSameAs(Audio417921.this.playlist));
                // Modes are read before the swap so that the loaded playlist takes the user's
                // current shuffle and repeat settings instead of those it was saved with.
                Playlist.RepeatMode repeatMode = Audio417921.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio417921.this.getShuffleMode();
                Playlist loadedPlaylist = Audio417921_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audio417921.this.playlist = loadedPlaylist;
                    Audio417921.this.playlist.repeatMode = repeatMode;
                    Audio417921.this.playlist.shuffleMode = shuffleMode;
                    // At this point this.playlist already is the loaded list, so
                    // syncServicePlaylist compares it against the service's own copy and, when
                    // they describe the same playlist, moves the playing track's index over to the
                    // new object.
                    Audio417921.this.syncServicePlaylist(Audio417921.this.playlist);
                    Audio417921.this.refreshPlaylistView();
                    Audio417921.this.updateShuffleIndicator(Audio417921.this.getShuffleMode());
                    Audio417921.this.updateRepeatIndicator(Audio417921.this.getRepeatMode());
                    // Writes the loaded playlist back through the manager. savePlaylist sets it as
                    // the manager's current playlist before starting the SAVE action.
                    Audio417921.this.savePlaylist();
                    if (updateService) {
                        Audio417921.this.audioService.setPlaylist(Audio417921.this.playlist);
                        Audio417921.this.audioService.pendingSeekPosition = 0;
                    }
                    Audio417921.this.updateMusicControls();
                    // The pause blink is not carried across the playlist swap, so it is restarted
                    // if the service is paused on this playlist.
                    if (Audio417921.this.audioService != null && Audio417921.this.isPlayingPlaylist()
                            && Audio417921.this.audioService.getState() == AudioService.State.Paused) {
                        Audio417921.this.startBlinking();
                    }
                }
            } else if ("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so the list is rebuilt from the track
                // resources. The expand intent asks the manager to save afterwards.
                Audio417921.this.expandPlaylist();
            } else if ("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handover as for PLAYLIST_LOADED, except that nothing is saved here, because
                // expandPlaylist already asked for SAVE_AFTER_EXPANDING. The spinner stops even
                // when no playlist came back.
                boolean updateService = Audio417921.this.audioService != null
                        && (Audio417921.this.audioService.getPlaylist() == null
                        || Audio417921.this.audioService.getPlaylist().isSameAs(Audio417921.this.playlist));
                Playlist.RepeatMode repeatMode = Audio417921.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio417921.this.getShuffleMode();
                Playlist expandedPlaylist = Audio417921_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audio417921.this.playlist = expandedPlaylist;
                    Audio417921.this.playlist.repeatMode = repeatMode;
                    Audio417921.this.playlist.shuffleMode = shuffleMode;
                    Audio417921.this.syncServicePlaylist(Audio417921.this.playlist);
                    Audio417921.this.refreshPlaylistView();
                    Audio417921.this.updateShuffleIndicator(Audio417921.this.getShuffleMode());
                    Audio417921.this.updateRepeatIndicator(Audio417921.this.getRepeatMode());
                    if (updateService) {
                        Audio417921.this.audioService.setPlaylist(Audio417921.this.playlist);
                        Audio417921.this.audioService.pendingSeekPosition = 0;
                    }
                }
                Audio417921.this.stopRefreshSpinner();
            } else if ("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status extra holds a PlaylistStatus name. Only ERROR_EXPANDING stops the
                // refresh spinner; other errors leave the UI as it is.
                String status = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Audio417921.this.stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Local broadcast manager for this process. All three receivers are registered and
     * unregistered through it, so they see only broadcasts sent inside the app.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set in onServiceConnected and cleared only in onDestroy. Almost every control path checks it
     * for null before sending intents to the service.
     */
    private AudioService audioService;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private SeekBar seekBar;

    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. Several
     * checks compare it to the no_track string, and it survives recreation through the instance
     * state.
     */
    private String statusText;

    /**
     * True between onServiceConnected and onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared in onStop. Together with serviceBound it stops
     * onStart from binding twice and tells onStop that an unbind is owed even before the
     * connection arrived.
     */
    private boolean bindRequested = false;

    /**
     * Connection to the audio service. On connect it reconciles the two playlists, then handles
     * any pending auto-play and refreshes the indicators.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioBinder binder = (AudioBinder)service;
            // The binder carries a reference to the service instance, so the activity calls its
            // methods directly instead of only through intents.
            Audio417921.this.audioService = (AudioService)binder.serviceRef.get();
            Audio417921.this.serviceBound = true;

            Audio417921.this.updateMusicControls();

            // Start blinking the time only if the service loaded OK and is paused
            if (Audio417921.this.audioService != null) {
                if (Audio417921.this.isPlayingPlaylist()
                        && Audio417921.this.audioService.getState() == AudioService.State.Paused) {
                    Audio417921.this.startBlinking();
                }
            }

            // When the service already holds a non-empty playlist that isSameAs the local one, the
            // activity adopts the service's object so both share one cursor and adapter data. When
            // the service holds nothing, the local list is pushed. A different non-empty service
            // playlist is left untouched.
            if (Audio417921.this.playlist != null && Audio417921.this.audioService != null) {
                Playlist audioServicePlaylist = Audio417921.this.audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    if (Audio417921.this.playlist.isSameAs(audioServicePlaylist)) {
                        Audio417921.this.playlist = audioServicePlaylist;
                        Audio417921.this.audioService.pendingSeekPosition = 0;
                        Audio417921.this.audioService.setRestorePosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                }
                else {
                    Audio417921.this.audioService.setPlaylist(Audio417921.this.playlist);
                    Audio417921.this.audioService.pendingSeekPosition = 0;
                    Audio417921.this.audioService.setRestorePosition(false);
                }

                // If there is a track to be auto-played, play automatically
                if (Audio417921.this.autoPlayTrack >= 0) {
                    Audio417921.this.playTrack(autoPlayTrack);
                    Audio417921.this.autoPlayTrack = -1;
                    Audio417921.this.playFirstOnConnect = false;
                }
                else
                {
                    if (Audio417921.this.playFirstOnConnect) {
                        Audio417921.this.playTrack(0);
                        Audio417921.this.playFirstOnConnect = false;
                    }
                }
            }

            // The indicators are refreshed here because getShuffleMode and getRepeatMode can fall
            // back to the service's modes once it is known.
            Audio417921.this.updateShuffleIndicator(Audio417921.this.getShuffleMode());
            Audio417921.this.updateRepeatIndicator(Audio417921.this.getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            Audio417921.this.serviceBound = false;
        }
    };

    /**
     * Passed to AppTitles.get when share text falls back to an app title; it starts at -1.
     */
    int currentIndex = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Connection to the cache service. It switches the service to this activity's cache file,
     * merges a per-activity cache file if one exists, and starts CacheSyncTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioBinder binder = (AudioBinder) service;
            Audio417921.this.cacheService = (AudioCacheService)binder.serviceRef.get();
            Audio417921.this.cacheServiceBound = true;
            AudioCacheService cacheService = Audio417921.this.cacheService;
            if ("audio_cache.dat".length() > 0) {
                // If the service already holds a cache map under another file name, that map is
                // stored and saved under its old name before audio_cache.dat is loaded. If it has
                // a map without any name, audio_cache.dat is loaded with true as the second
                // argument. With no map at all, it is loaded with false.
                if (cacheService.cacheMap != null) {
                    if (!"audio_cache.dat".equals(cacheService.currentFileName)) {
                        if (cacheService.currentFileName != null && cacheService.currentFileName.length() > 0) {
                            AudioCacheService.putCacheMap(cacheService.currentFileName, cacheService.cacheMap);
                            cacheService.saveCache(cacheService.currentFileName);
                            cacheService.loadCache("audio_cache.dat", false);
                        }
                        else {
                            cacheService.loadCache("audio_cache.dat", true);
                        }
                    }
                }
                else {
                    cacheService.loadCache("audio_cache.dat", false);
                }
            }

            cacheService = Audio417921.this.cacheService;
            // A separate per-activity cache file is merged into the shared cache by
            // AudioCacheLoader with MERGE_AND_DELETE. This is skipped when the service has
            // recorded it as not found or already has it as its current file.
            String filename = "Audio417921_cache.dat";
            if (filename.length() > 0) {
                if (!AudioCacheService.wasNotFound(cacheService, filename) && !filename.equals(cacheService.currentFileName)) {
                    Intent loadIntent = new Intent(cacheService, AudioCacheLoader.class);
                    loadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FILENAME", filename);
                    loadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.MERGE_AND_DELETE", true);
                    cacheService.startService(loadIntent);
                }
            }

            // The sync task gets the activity explicitly because it reads the playlist, services
            // and recycler view through that field. onStop cancels it.
            Audio417921.this.cacheSyncTask = new CacheSyncTask();
            Audio417921.this.cacheSyncTask.activity = Audio417921.this;
            Audio417921.this.cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Audio417921.this.cacheServiceBound = false;
            // The cache API reference is dropped together with the connection.
            Audio417921.this.bindingTask = null;
        }
    };

    private boolean cacheServiceBound;
    /**
     * Set with every cache bind in onStart, so onStop unbinds even if onServiceConnected never
     * ran.
     */
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The list shown in the recycler view. It is replaced by PLAYLIST_LOADED and
     * PLAYLIST_EXPANDED, and by the service's copy when onServiceConnected finds them the same.
     */
    private Playlist playlist;

    // Blinks the current playback time while paused
    private Blinker blinker = new Blinker(new Runnable() {
        // Each run flips the current-time view between visible and invisible. The field is flipped
        // after it is applied, so two runs make one full on/off cycle.
        @Override
        public void run() {
            if (Audio417921.this.currentTimeView != null) {
                if (Audio417921.this.titleVisible) {
                    Audio417921.this.currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    Audio417921.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audio417921.this.titleVisible = !Audio417921.this.titleVisible;
            }
        }
    });

    private boolean titleVisible = false;

    /**
     * Pending set-as-sound request: type 1 is ringtone, 2 notification and 3 alarm, with -1
     * meaning none. The type is also the permission request code, so onRequestPermissionsResult
     * can map the result back to the sound type.
     */
    private int pendingType = -1;
    /**
     * Track index for the pending set-as-sound request. It is kept across the write-settings
     * screen and the storage permission prompt, and reset to -1 when the flow ends or is refused.
     */
    private int pendingTrackIndex = -1;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Handler created with the activity. Dialog removal and showing track info are posted to it
     * instead of being done inside dialog callbacks.
     */
    private final Handler handler = new Handler();

    // Updates the seek bar and current time once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (Audio417921.this.audioService != null) {
                if (Audio417921.this.seekBar != null) {
                    // getCurrentPosition returns -1 when no position is known, and the time then
                    // shows 0:00.
                    int seekPosition = Audio417921.this.audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        Audio417921.this.seekBar.setProgress(seekPosition);
                        Audio417921.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        Audio417921.this.seekBar.setProgress(seekPosition);
                        Audio417921.this.setCurrentTimeText("0:00");
                    }
                    // The loop reposts itself only while playing, so it ends on pause or stop.
                    // updateMusicControls starts it again when playback is found running.
                    if (Audio417921.this.audioService.isPlaying()) {
                        Audio417921.this.seekBar.postDelayed(Audio417921.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Display rotation recorded in onCreate.
     */
    private int initialRotation = -1;
    /**
     * Start values for the control tint. applyThemeColors replaces them from the toolbar theme or
     * an explicit theme color.
     */
    private int accentColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    /**
     * Flags that decide which entries onCreateItemContextMenu and onCreateOptionsMenu offer. The
     * selection handlers check them again before acting.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareContextMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Set by applyColors when it gets a background other than -1, and painted onto the
     * music_controls layout.
     */
    private int controlsBackgroundColor;

    /**
     * Background check that reconciles the cache service's per-track status with what is really on
     * storage and what the player is doing. It returns whether anything changed, so the list is
     * redrawn only when needed.
     */
    final class CacheSyncTask extends AsyncTask {

        Audio417921 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // The local variable only gates the work; the loops below read activity.playlist
            // directly.
            Playlist currentPlaylist = activity.playlist;
            boolean anythingChanged = false;

            if (currentPlaylist != null && activity.cacheService != null) {
                // A read-only mount still counts as available, because the files only need to
                // exist, not be written.
                String mediaState = Environment.getExternalStorageState();
                boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(mediaState)
                        || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState);
                // Decides whether QUEUED entries may start downloading now.
                boolean autoDownload = ConnectivityChecker.canAutoDownload();

                if (activity.audioService != null) {
                    // Get currently playing item, if any
                    boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if (playingThisPlaylist) {
                        currentItem = activity.audioService.getCurrentItem();
                    }
                    else {
                        // Current playlist is different, so nothing is playing
                        currentItem = AudioItem.empty();
                    }

                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uriString = item.uri;
                            boolean currentlyPlayingItem = false;
                            // Items are matched to the playing item by normalized URI, ignoring
                            // case. An item with a null URI never counts as playing.
                            if (currentItem != null && item.uri != null && currentItem.uri != null) {
                                String itemUriKey = AudioItem.normalizeUri(item.uri);
                                String currentUriKey = AudioItem.normalizeUri(currentItem.uri);
                                currentlyPlayingItem = itemUriKey.equalsIgnoreCase(currentUriKey);
                            }
                            if (activity.cacheService.hasItem(uriString)) {
                                // Item is in cache, check if still valid
                                CacheItem cacheItem = activity.cacheService.getItem(uriString);
                                // A downloaded entry whose file is gone, or whose storage is not
                                // mounted, loses its keep flag and counts as a change.
                                if (cacheItem.downloaded) {
                                    // Downloaded file must still exist on external storage
                                    if (!(externalStorageAvailable && activity.fileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemKeep(uriString, false);
                                        anythingChanged = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (externalStorageAvailable && activity.fileExists(cacheItem.fileName)) {
                                        // File was found: re-register it with cache service
                                        activity.cacheService.setItemKeep(uriString, true);
                                    } else {
                                        activity.cacheService.setItemState(uriString, CacheItem.CacheStatus.NONE);
                                    }
                                    anythingChanged = true;
                                }
                                // This branch chain starts an automatic download or corrects a
                                // stale playing status; it runs after the file checks above.
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items start downloading only when auto-download is
                                // allowed, the item is downloadable and it is not a live stream.
                                if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                    // Start download
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                }
                                else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING)
                                        && (!playingThisPlaylist || !currentlyPlayingItem)) {
                                    // Playing status can't be correct if we're not playing this track
                                    activity.cacheService.setItemState(uriString, CacheItem.CacheStatus.STOPPED);
                                    anythingChanged = true;
                                }
                            }
                            // Update player status for the playing track, whether cached or not
                            if (playingThisPlaylist && currentlyPlayingItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemState(uriString,
                                                CacheItem.CacheStatus.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setItemState(uriString,
                                                CacheItem.CacheStatus.PLAYING);
                                    }
                                    anythingChanged = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemState(uriString,
                                            CacheItem.CacheStatus.PAUSED);
                                    anythingChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service: only check that cached files still exist
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uriString = item.uri;
                            if (activity.cacheService.hasItem(uriString)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uriString);
                                if (cacheItem.downloaded) {
                                    if (externalStorageAvailable && activity.fileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setItemKeep(uriString, false);
                                }
                                else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (externalStorageAvailable && activity.fileExists(cacheItem.fileName)) {
                                        // File was found: re-register it with cache service
                                        activity.cacheService.setItemKeep(uriString, true);
                                    }
                                    else {
                                        activity.cacheService.setItemState(uriString,
                                                CacheItem.CacheStatus.NONE);
                                    }
                                }
                                // Reached for downloaded entries whose file is missing and for
                                // DOWNLOADED-status entries, both of which were just rewritten.
                                anythingChanged = true;
                            }
                        }
                    }
                }
            }

            // Autoboxed to Boolean; onPostExecute unboxes it, so false and a cancelled run both
            // leave the list alone.
            return anythingChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean anythingChanged = (Boolean)result;
            // Rows are rebound only when the run finished uncancelled and changed something, and
            // the activity still has its list.
            if (!isCancelled() && anythingChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheApi bindingTask;

    private CacheSyncTask cacheSyncTask;

    /**
     * Menu group ids. The group tells onContextItemSelected which action was picked, and the item
     * id carries the track index.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE_TRACK = 4;

    private View trackInfoView;

    /**
     * True while the track info dialog is open. It is cleared by its OK button or cancel and saved
     * across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Ids for the deprecated managed-dialog API: showDialog creates each once through
     * onCreateDialog and then calls onPrepareDialog on every show.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Content of the track info dialog. These fields are filled by the info callbacks and
     * showTrackInfo, saved in onSaveInstanceState and shown by updateTrackInfoViews.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. A non-null value means the loading dialog is up, and
     * onCreate uses that to force an immediate playlist load after recreation.
     */
    AudioItem pendingInfoItem;

    /**
     * Running info fetch, kept so cancelling the loading dialog or onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI compared by hasNewBadHtml. A live stream whose URI equals it skips the metadata fetch
     * and goes straight to an empty result. It is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    // Context menu group for showing track info
    private static final int MENU_AUDIO_TRACK_INFO = 6;

    /**
     * Single toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Whether the playlist is rebuilt through the playlist manager. Set from Playlist.isExpandable
     * in onCreate, it decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Requests playback of track 0 once the service connects or the playlist view refreshes.
     * onCreate sets it false, and both consumers clear it after use.
     */
    private boolean playFirstOnConnect;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Track index to play once the service and playlist are ready; -1 means none.
     */
    private int autoPlayTrack = -1;

    /**
     * The refresh action item, or null while the menu is not built or the action was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * start it. It is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh action. It is true for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Expands the refresh item's action view when the item exists; otherwise it records that the
     * spinner should start once onCreateOptionsMenu finds the item.
     */
    private void startRefreshSpinner() {
        boolean startProgress = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgress = false;
        }
        startProgressWhenReady = startProgress;
    }

    /**
     * Collapses the action view and cancels any deferred start, so a menu built later does not
     * spin.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Rebuilds the control bar from the service. The seek bar is looked up on every call because
     * onStop nulls the cached view.
     */
    private void updateMusicControls() {
        this.seekBar = findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);

                if (this.audioService.isTrackLoaded()) {
                    // The seek bar's maximum is the track duration, so broadcast and polled
                    // positions map straight onto progress.
                    int maxValue = this.audioService.getDuration();
                    this.seekBar.setMax(maxValue);
                    // The title is refreshed from the service only when no title view is cached,
                    // no text was set or the text is no_track, so an error message or blanked
                    // title already shown is kept.
                    if (this.trackTitleView == null
                            || this.statusText == null
                            || this.statusText.equals(getString(R.string.no_track))) {
                        String text = this.audioService.getNowPlayingText();
                        this.setTrackTitle(text);
                    }
                    int seekPosition = this.audioService.getCurrentPosition();
                    if (seekPosition == -1) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    else {
                        this.seekBar.setProgress(seekPosition);
                        this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    int duration = this.audioService.getDuration();
                    if (duration == -1) {
                        this.setTotalTimeText("0:00");
                    }
                    else {
                        this.setTotalTimeText(TimeFormatter.format(duration));
                    }
                    if (this.audioService.isPlaying()) {
                        // Starts the once-a-second progress loop when playback is already running,
                        // for example after rotation or returning to the activity.
                        this.seekBar.postDelayed(this.progressUpdater, 1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // Add seek bar change handler
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (Audio417921.this.audioService != null) {
                                if (Audio417921.this.isPlayingPlaylist()) {
                                    Audio417921.this.audioService.seekTo(progress);
                                }
                                Audio417921.this.setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Update play/pause buttons
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                // Disable seekbar if nothing playing
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);

                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(getString(R.string.no_track));

                this.stopBlinking();

                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void applyColors(int backgroundColor, int themeColor) {
        if (backgroundColor != -1) {
            this.controlsBackgroundColor = backgroundColor;
            LinearLayout controls = this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.controlsBackgroundColor);
            }
        }

        this.applyThemeColors(themeColor);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(index)) {
                AudioItem item = this.playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(MENU_AUDIO_TRACK_INFO, index, 0,
                            R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry needs both the flag and a device with a phone radio.
                if (this.ringtoneMenuEnabled && hasTelephony()) {
                    menu.add(MENU_GROUP_RINGTONE, index, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (this.notificationMenuEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION, index, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmMenuEnabled) {
                    menu.add(MENU_GROUP_ALARM, index, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (this.shareContextMenuEnabled) {
                    menu.add(MENU_GROUP_SHARE_TRACK, index, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void onItemClicked(int index) {
        if (index < 0) {
            return;
        }

        // Play AudioService with selected track
        this.playTrack(index);

        getEventName();
        getString(R.string.Audio417921_activity_title);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();

        // Reloads the content banner with the default ad configuration after the base refresh.
        AdBanner.load(this, this.findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        // Asks the shared coordinator with the placement name "none".
        return adCoordinator.shouldShowAd(this, "none");
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio417921_activity_title);
    }

    @Override
    protected final void setupContentView() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermissionThenSet(this.pendingType, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                // Play always hands this activity's playlist to the service before starting, so
                // pressing play takes over from another playlist. The track index is the
                // playlist's current index, or 0 without a playlist.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.pendingSeekPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null,
                            this, this.audioService.getClass());
                    int extraTrackIndex = (this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TRACK_INDEX", extraTrackIndex);
                    intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYER_TYPE", 0);
                    this.startService(intent);

                    getEventName();
                    getString(R.string.Audio417921_activity_title);
                }
            }

            else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }
            }

            else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }
            }

            else if (viewId == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }
                else {
                    // Audio service is not playing, so handle locally
                    if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio417921.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            else if (viewId == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    // Send action intent to AudioService
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }
                else {
                    // Audio service is not playing, so handle locally
                    if (this.playlist != null) {
                        this.playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio417921.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Toggles between sequential and shuffle mode
            else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    // Currently in shuffle mode, so revert to 'SEQUENTIAL'
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            // Cycles between 3 repeat modes
            else if (viewId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        // Currently no-repeat, switch to current-song repeat
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        // Currently repeating current song, switch to all-songs repeat
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        // Currently repeating all songs, switch to
                        // no-repeat
                        this.setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int clickedItemIndex = item.getItemId();

        if (clickedItemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        Intent intent = null;
        if (groupId == MENU_AUDIO_TRACK_INFO) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(clickedItemIndex);
                if (audioItem != null) {
                    // The item is stored before showDialog because onPrepareDialog for the loading
                    // dialog reads it to start the fetch.
                    this.pendingInfoItem = audioItem;
                    this.showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
        }

        else if (groupId == MENU_GROUP_RINGTONE) {
            if (this.ringtoneMenuEnabled) {
                if (this.canWriteSettings()) {
                    this.requestStoragePermissionThenSet(1, clickedItemIndex);
                }
                else {
                    this.requestWriteSettingsPermission(1, clickedItemIndex);
                }
            }
        }

        else if (groupId == MENU_GROUP_NOTIFICATION) {
            if (this.notificationMenuEnabled) {
                if (this.canWriteSettings()) {
                    this.requestStoragePermissionThenSet(2, clickedItemIndex);
                }
                else {
                    this.requestWriteSettingsPermission(2, clickedItemIndex);
                }
            }
        }

        else if (groupId == MENU_GROUP_ALARM) {
            if (this.alarmMenuEnabled) {
                if (this.canWriteSettings()) {
                    this.requestStoragePermissionThenSet(3, clickedItemIndex);
                }
                else {
                    this.requestWriteSettingsPermission(3, clickedItemIndex);
                }
            }
        }

        else if (groupId == MENU_GROUP_SHARE_TRACK) {
            if (this.shareContextMenuEnabled) {
                int messageId;
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(clickedItemIndex);
                    if (audioItem != null) {
                        String shareText = this.describeItem(audioItem);
                        // An empty description falls back to a listening_to text built from the
                        // app title at currentIndex.
                        if (shareText.length() == 0) {
                            shareText = this.getString(R.string.listening_to,
                                    AppTitles.get(this, this.currentIndex));
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    }
                    else {
                        messageId = R.string.error_could_not_get_selected_item;
                        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    messageId = R.string.error_no_playlist;
                    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    this.startActivity(intent);
                }
            }
        }
        else {
            // Groups 11 to 19 are matched by number; any other group goes to the base class.
            switch (groupId) {
                // Download then play: a PLAY intent for the clicked track is wrapped in a
                // PendingIntent that the cache service fires once the download finishes. The
                // intent carries the playlist id, the manager's action prefix and a PendingIntent
                // that reloads the playlist file, so the service can rebuild the playlist without
                // this activity.
                case 11: {
                    // Queue item for download and then playback after successful download
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(clickedItemIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Fresh request codes keep each PendingIntent apart. With flags 0,
                            // getService would otherwise return an existing matching PendingIntent
                            // with its old extras.
                            int requestCode = AsyncTaskBinder.nextRequestCode();
                            Playlist playlist = this.playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TRACK_INDEX",
                                    clickedItemIndex);
                            playIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                playIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYLIST_ID",
                                        playlist.id);
                            }
                            playIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio417921_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TITLE", title);
                            }
                            Intent loadIntent = Audio417921_PlaylistManager.createLoadIntent(this,
                                    "Audio417921_playlist.json");
                            final PendingIntent loadIntentWrapper = PendingIntent.getService(this,
                                    AsyncTaskBinder.nextRequestCode(), loadIntent, 0);
                            playIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYLIST_LOAD_INTENT",
                                    loadIntentWrapper);

                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode,
                                    playIntent, 0);

                            if (autoplayIntent != null) {
                                // When the cache service is bound it is called directly; otherwise
                                // a DOWNLOAD intent carries the same URI and autoplay
                                // PendingIntent.
                                if (this.cacheService != null) {
                                    this.cacheService.queueDownload(audioItem.uri, false, true,
                                            autoplayIntent);
                                }
                                else {
                                    Intent downloadIntent = new Intent(
                                            "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI",
                                            audioItem.uri);
                                    downloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                                    this.startService(downloadIntent);
                                }
                                getEventName();
                                getString(R.string.Audio417921_activity_title);
                            }
                            else {
                                Toast.makeText(Audio417921.this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }

                // Download to cache only, with autoplay off, using the same bound-or-intent choice
                // as case 11.
                case 12:
                    // Queue the track for download to cache
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(clickedItemIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (this.cacheService == null) {
                                Intent downloadIntent = new Intent(
                                        "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI",
                                        audioItem.uri);
                                downloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUTOPLAY",
                                        false);
                                this.startService(downloadIntent);
                            }
                            else {
                                this.cacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;

                // Cancel runs only for QUEUED or DOWNLOADING entries. It needs a bound cache
                // service, since the status and current cache file name come from it.
                case 13:
                    // Stop (cancel) the download
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(clickedItemIndex);
                        if (audioItem != null) {
                            AudioCacheService cacheService = this.cacheService;
                            String fromUri = audioItem.uri;
                            if (cacheService.cacheMap != null && fromUri != null && fromUri.length() > 0) {
                                CacheItem.CacheStatus status = cacheService.cacheMap.getStatus(fromUri);
                                if (status == CacheItem.CacheStatus.QUEUED
                                        || status == CacheItem.CacheStatus.DOWNLOADING) {
                                    Intent stopDownloadIntent = new Intent(
                                            "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.action.CANCEL", null,
                                            cacheService.getApplicationContext(), FileDownloader.class);
                                    stopDownloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI",
                                            fromUri);
                                    stopDownloadIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TIMESTAMP",
                                            System.currentTimeMillis());
                                    stopDownloadIntent.putExtra(
                                            "com.jalreza.surah.almulk.terbaik.terlengkap.extra.AUDIO_CACHE_FILENAME",
                                            cacheService.currentFileName);
                                    cacheService.startService(stopDownloadIntent);
                                }
                            }
                        }
                    }
                    break;

                // Groups 14 and 15 both play the clicked track.
                case 14:
                case 15:
                    this.playTrack(clickedItemIndex);
                    getEventName();
                    getString(R.string.Audio417921_activity_title);
                    break;

                // Acts only when the clicked row is the current track of the playlist the service
                // is playing; any other row is ignored.
                case 16:
                    // Pause the track if it is the one currently playing
                    if ((audioService != null)
                            && (this.playlist != null)
                            && (this.playlist.isSameAs(audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(clickedItemIndex))) {
                        audioService.pendingSeekPosition = 0;
                        audioService.setRestorePosition(false);
                        intent = new Intent(this.audioService.getPauseAction(), null,
                                this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;

                case 17:
                    // Stop the track if it is the one currently playing
                    if ((audioService != null)
                            && (this.playlist != null)
                            && (this.playlist.isSameAs(audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(clickedItemIndex))) {
                        audioService.pendingSeekPosition = 0;
                        audioService.setRestorePosition(false);
                        intent = new Intent(this.audioService.getStopAction(), null,
                                this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;

                // Rewinding the current track seeks the service to 0 and also zeroes the stored
                // position. For any other track only the stored position in the cache is zeroed,
                // which needs the cache service.
                case 18:
                    // Rewind the track to its beginning
                    if (audioService != null && this.playlist != null) {
                        boolean needsListRefresh = false;
                        if (this.playlist.isSameAs(audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(clickedItemIndex)) {
                            audioService.pendingSeekPosition = 0;
                            audioService.setRestorePosition(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPlaybackPosition(playlist.getUri(clickedItemIndex), 0);
                            }
                            needsListRefresh = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setPlaybackPosition(playlist.getUri(clickedItemIndex), 0);
                            needsListRefresh = true;
                        }
                        if (needsListRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file, directly when the cache service is bound and otherwise
                // through a DELETE intent.
                case 19:
                    // Delete the downloaded track from the cache
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(clickedItemIndex);
                        if (audioItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteCachedFile(audioItem.uri);
                            }
                            else {
                                Intent deleteIntent = new Intent(
                                        "com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI",
                                        audioItem.uri);
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        // Reached for every group handled above, even when its checks skipped the action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setupToolbar(R.string.Audio417921_activity_title);

        // Inflate the music control views
        ViewStub viewStub = this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            // The stub is replaced by the music_controls layout. A failed inflation hides the
            // stub.
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout instead of
            // taking a new one.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The layout is expected to contain the recycler; the list code later reads its adapter
        // without a null check.
        this.recyclerView = findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean loadingTrackInfo = false;

        if (savedInstanceState != null) {

            // Check if Track Info dialog was visible
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Key spelling matches onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // Check if track info is being loaded and restore to track-info-loading state
            this.pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means the info fetch was interrupted by recreation.
            if (this.pendingInfoItem != null) {
                loadingTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 means no track was requested; refreshPlaylistView or onServiceConnected plays a
            // requested track once ready.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.playFirstOnConnect = false;

        // When the manager is already loading or expanding, no new request is sent and its
        // broadcast will deliver the playlist. On a fresh start the refresh flags come from
        // isExpandable; after recreation they were restored above.
        if (Audio417921_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this);
            }
            if (Audio417921_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }
        else {
            this.playlistExpandable = Playlist.isExpandable(this);
            if (this.playlistExpandable) {
                // Show refresh action so user can use the button to reload playlist
                this.needRefreshAction = true;
                // Passed to the manager as MAX_AGE_MILLISECS: one day normally and 0 when track
                // info was being shown or loaded.
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                if (loadingTrackInfo || this.showingTrackInfo) {
                    // Load the playlist immediately if track info was being shown or loaded
                    maxAgeMillis = 0;
                }
                this.loadPlaylist(maxAgeMillis);
            }
            else {
                // Create static playlist from app resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audio417921/playlist_10";
                expander.state = Playlist.PlaylistExpander.State.EXPANDING;
                Resources resources = this.getResources();
                String[] files = resources.getStringArray(R.array.Audio417921_track_files);
                String[] titles = resources.getStringArray(R.array.Audio417921_track_titles);
                String[] descriptions = resources.getStringArray(R.array.Audio417921_track_descriptions);
                String[] trackTypeArray = resources.getStringArray(R.array.Audio417921_track_types);
                expander.items = null;
                expander.state = Playlist.PlaylistExpander.State.EXPANDING;
                expandItems: {
                    if (files != null && titles != null && descriptions != null
                            && trackTypeArray != null && files.length == titles.length
                            && files.length == descriptions.length && files.length == trackTypeArray.length) {
                        expander.items = new ArrayList<>(files.length);
                        for (int i = 0; i < files.length; ++i) {
                            if (expander.state == Playlist.PlaylistExpander.State.CANCELLED) {
                                break expandItems;
                            }
                            String file = files[i];
                            AudioItem.Type trackType = AudioItem.Type.valueOf(trackTypeArray[i]);
                            AudioItem.Builder itemBuilder = new AudioItem.Builder();
                            itemBuilder.uri = file;
                            itemBuilder.title = titles[i];
                            itemBuilder.description = descriptions[i];
                            itemBuilder.type = trackType;
                            AudioItem audioItem = itemBuilder.build();
                            expander.items.add(audioItem);
                        }
                    }
                    // Timestamp and COMPLETE state are set even when the arrays did not match and
                    // items stayed null.
                    expander.timestamp = System.currentTimeMillis();
                    expander.state = Playlist.PlaylistExpander.State.COMPLETE;
                }
                expander.updateMode = Playlist.UpdateMode.AUTOMATIC;
                expander.shuffleMode = this.getShuffleMode();
                expander.repeatMode = this.getRepeatMode();
                expander.className = this.getClass().getName();
                // The finished list goes to the adapter at once, since no manager broadcast will
                // follow on this path.
                this.playlist = expander.build();
                this.refreshPlaylistView();
            }
        }

        // Volume keys then adjust media volume while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /* Set banner ad layout */
        AdBanner.load(this, this.findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);

        // Remember the initial display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.initialRotation = display.getRotation();
        }
        // -1 tells applyThemeColors to derive the colors from the toolbar theme.
        this.applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The inflated view is kept so updateTrackInfoViews and onSaveInstanceState can
                // find its scroll view and text views.
                this.trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                Audio417921.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Audio417921.this.showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                // The loading dialog starts no work itself; the fetch begins in onPrepareDialog,
                // which runs every time the dialog is shown.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and clears the pending item. removeDialog
                        // makes the next showDialog build a fresh dialog, which starts a new
                        // fetch.
                        if (Audio417921.this.trackInfoTask != null) {
                            Audio417921.this.trackInfoTask.cancel(true);
                            Audio417921.this.trackInfoTask = null;
                            Audio417921.this.pendingInfoItem = null;
                            Audio417921.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Show action to share the current item
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed starts now that refreshMenuItem is
            // known.
            if (this.startProgressWhenReady) {
                this.startRefreshSpinner();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingInfoItem = null;

        this.audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean itemWasHandled = true;

        switch (itemId) {
        default:
            itemWasHandled = false;
            break;

        case R.id.stop:
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null,
                        this, this.audioService.getClass());
                this.startService(intent);
            }
            break;

        // The list position is saved first so restoreListScroll can return to it when the expanded
        // playlist arrives.
        case R.id.refresh:
            this.saveListScroll();
            this.expandPlaylist();
            getEventName();
            getString(R.string.Audio417921_activity_title);
            break;

        case R.id.share: {
            // Get text to share for currently playing item
            String shareText = "";
            // Share text comes first from the service's now-playing text plus the item URI when it
            // has a link, then from the local current item, and finally from the app title. For
            // example, now-playing X with a linked item U gives listening_to(X) followed by a
            // space and U.
            if (this.audioService != null && this.audioService.isTrackLoaded()) {
                String statusText = this.audioService.getNowPlayingText();
                if (statusText != null && statusText.length() > 0 && !statusText.equals(this.getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, statusText);
                }
                AudioItem audioItem = this.audioService.getCurrentItem();
                if (audioItem != null && audioItem.hasLink()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += audioItem.uri;
                }
            }
            else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = this.playlist.getCurrentItem();
                // describeItem already wraps its text in listening_to.
                shareText = this.describeItem(audioItem);
            }

            if (shareText.length() == 0) {
                shareText = this.getString(R.string.listening_to, AppTitles.get(this, this.currentIndex));
            }

            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", shareText);
            this.startActivity(intent);
        }
            break;

        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.repeat_mode_all:
            if (this.playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            }
            else {
                itemWasHandled = false;
            }
            break;

        case R.id.repeat_mode_off:
            if (this.playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.OFF, null);
            }
            else {
                itemWasHandled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (this.playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            }
            else {
                itemWasHandled = false;
            }
            break;

        // The shuffle choices apply the mode but still report unhandled, so the base class also
        // sees them.
        case R.id.shuffle_mode_off:
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            itemWasHandled = false;
            break;

        case R.id.shuffle_mode_on:
            this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            itemWasHandled = false;
            break;

        }

        return itemWasHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.saveListScroll();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (!this.showingTrackInfo || this.trackInfoView == null) {
                    break;
                }
                this.updateTrackInfoViews();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem audioItem = this.pendingInfoItem;
                if (audioItem != null) {
                    // Live streams fetch stream metadata unless their URI equals lastBadHtml, in
                    // which case an empty result is shown at once.
                    if (audioItem.type.isLiveStream()) {
                        if (this.hasNewBadHtml(audioItem.uri)) {
                            this.pendingInfoItem = audioItem;
                            AudioTask.TaskCompletedListener<StreamMetadata> onStreamInfoCompleted = new AudioTask.TaskCompletedListener<StreamMetadata>() {

                                @Override
                                public void taskCompleted(StreamMetadata result) {
                                    Audio417921.this.showTrackInfo(audioItem, result);
                                }

                                @Override
                                public void taskCancelled() {
                                    Audio417921.this.showTrackInfo(audioItem, StreamMetadata.empty());
                                }
                            };
                            StreamInfoTask infoTask = new StreamInfoTask(onStreamInfoCompleted);
                            this.trackInfoTask = infoTask;
                            infoTask.execute(new String[] { audioItem.uri });
                        }
                        else {
                            this.showTrackInfo(audioItem, StreamMetadata.empty());
                        }
                    }
                    else {
                        this.pendingInfoItem = audioItem;
                        AudioTask.TaskCompletedListener<TrackMetadata> onTrackInfoCompleted = new AudioTask.TaskCompletedListener<TrackMetadata>() {

                            @Override
                            public void taskCompleted(TrackMetadata metadata) {
                                Audio417921.this.trackInfoTask = null;
                                Audio417921.this.pendingInfoItem = null;
                                Audio417921.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                                Audio417921.this.trackInfoTitle = audioItem.title;
                                Audio417921.this.trackInfoAlbum = "";
                                Audio417921.this.trackInfoArtist = "";
                                Audio417921.this.trackInfoYear = "";
                                if (metadata != null) {
                                    if (metadata.title != null && metadata.title.length() > 0) {
                                        Audio417921.this.trackInfoTitle = metadata.title;
                                    }
                                    Audio417921.this.trackInfoAlbum = metadata.album;
                                    Audio417921.this.trackInfoArtist = metadata.artist;
                                    Audio417921.this.trackInfoYear = metadata.year;
                                }
                                Audio417921.this.trackInfoShoutcast = "";
                                Audio417921.this.trackInfoDescription = audioItem.description;
                                Audio417921.this.trackInfoScrollY = 0;
                                Audio417921.this.showingTrackInfo = true;
                                Audio417921.this.showDialog(DIALOG_TRACK_INFO);
                            }

                            @Override
                            public void taskCancelled() {
                                Audio417921.this.trackInfoTask = null;
                                Audio417921.this.pendingInfoItem = null;
                                Audio417921.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        };
                        // Assets are opened as file descriptors, prefixed with the playlist folder
                        // when it is non-empty; for example folder a and name b.mp3 give a/b.mp3.
                        // Other items are fetched remotely by URI.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(onTrackInfoCompleted);
                            this.trackInfoTask = assetInfoTask;
                            try {
                                String assetPath;
                                String assetName = audioItem.uri;
                                String folder = this.playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    assetPath = folder + "/" + assetName;
                                }
                                else {
                                    assetPath = assetName;
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                this.trackInfoTask = null;
                                this.pendingInfoItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audio417921.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(onTrackInfoCompleted);
                            this.trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[] { audioItem.uri });
                        }
                    }
                } else if (this.handler != null) {
                    this.handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Audio417921.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves the loading state of the track info flow: no task runs and no item waits for its
     * info.
     */
    void hideLoadingState() {
        this.trackInfoTask = null;
        this.pendingInfoItem = null;
    }

    /**
     * Puts the track info dialog back at its top.
     */
    void resetTrackInfoView() {
        this.trackInfoScrollY = 0;
        if (this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * Fills the track info dialog from the trackInfo fields. Each of the five sections is shown
     * only when its text is non-empty, together with its heading and line; otherwise all three
     * are GONE.
     */
    void updateTrackInfoViews() {
        if (this.trackInfoView == null) {
            return;
        }
        TextView titleView = this.trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
            String titleText = (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
            titleView.setText(titleText);
        }
        View artistLabel = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = this.trackInfoView.findViewById(R.id.artist_text);
        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
            if (artistLabel != null) {
                artistLabel.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
                artistView.setText(this.trackInfoArtist);
                artistView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (artistLabel != null) {
                artistLabel.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistView != null) {
                artistView.setVisibility(View.GONE);
            }
        }
        View albumLabel = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumView = this.trackInfoView.findViewById(R.id.album_text);
        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
            if (albumLabel != null) {
                albumLabel.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
                albumLine.setVisibility(View.VISIBLE);
            }
            if (albumView != null) {
                albumView.setText(this.trackInfoAlbum);
                albumView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (albumLabel != null) {
                albumLabel.setVisibility(View.GONE);
            }
            if (albumLine != null) {
                albumLine.setVisibility(View.GONE);
            }
            if (albumView != null) {
                albumView.setVisibility(View.GONE);
            }
        }
        View yearLabel = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearView = this.trackInfoView.findViewById(R.id.year_text);
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
            if (yearLabel != null) {
                yearLabel.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
                yearLine.setVisibility(View.VISIBLE);
            }
            if (yearView != null) {
                yearView.setText(this.trackInfoYear);
                yearView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (yearLabel != null) {
                yearLabel.setVisibility(View.GONE);
            }
            if (yearLine != null) {
                yearLine.setVisibility(View.GONE);
            }
            if (yearView != null) {
                yearView.setVisibility(View.GONE);
            }
        }
        View shoutcastLabel = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = this.trackInfoView.findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
            if (shoutcastLabel != null) {
                shoutcastLabel.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastView != null) {
                shoutcastView.setText(this.trackInfoShoutcast);
                shoutcastView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (shoutcastLabel != null) {
                shoutcastLabel.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastView != null) {
                shoutcastView.setVisibility(View.GONE);
            }
        }
        View descriptionLabel = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = this.trackInfoView.findViewById(R.id.description_text);
        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
            if (descriptionLabel != null) {
                descriptionLabel.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
                descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionView != null) {
                descriptionView.setText(this.trackInfoDescription);
                descriptionView.setVisibility(View.VISIBLE);
                // The scroll is posted so it runs after the description is laid out, restoring the
                // position saved across recreation.
                final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.scrollTo(0, Audio417921.this.trackInfoScrollY);
                        }
                    });
                }
            }
        }
        else {
            if (descriptionLabel != null) {
                descriptionLabel.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
                descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionView != null) {
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update shuffle item
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                int shuffleModeResId = R.id.shuffle_mode_off;
                if (this.getShuffleMode() != Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleModeResId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = shuffleSubMenu.findItem(shuffleModeResId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        // Update repeat item
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                int repeatModeResId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatModeResId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeResId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatItem = repeatSubMenu.findItem(repeatModeResId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {

            AdBanner.reset();

            PlaylistStatus status = Audio417921_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set just before a configuration change retains state; onPause clears it.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save info on pending track info download
        if (this.pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }

        // Save info on track info dialogs
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View trackInfoScrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                this.trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        // Save refresh state and track title
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Load the last-used player type
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service, if not already bound
        if (!this.serviceBound && !this.bindRequested) {

            this.bindRequested = true;
            Intent intent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYER_TYPE", 0);
            // Bound with a START action; BIND_AUTO_CREATE creates the service if it is not
            // running.
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to the cache service, started too so that downloads go on after onStop unbinds
        if (!this.cacheServiceBound) {
            Intent cacheIntent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.AudioCache.action.START", null,
                    this, AudioCacheService.class);
            this.startService(cacheIntent);
            this.bindService(cacheIntent, this.cacheConnection, Context.BIND_AUTO_CREATE);
            this.cacheBindRequested = true;
        }

        /* Set up audio service receiver, if necessary */
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Audio417921.BROADCAST_STATE_CHANGED);
            intentFilter.addAction(Audio417921.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(Audio417921.BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(Audio417921.BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(Audio417921.BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver,
                        intentFilter);
            }
        }

        // Set up ringtone receiver
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver,
                        intentFilter);
            }
        }

        // Set up playlist manager receiver
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        this.updateMusicControls();

    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.playlistExpandable && ! Audio417921_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        /* Untie from the audio service and stop listening for its events */
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.cacheServiceBound || this.cacheBindRequested) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
            this.cacheBindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached title view and seek bar are dropped; setTrackTitle and updateMusicControls
        // look them up again.
        this.trackTitleView = null;
        this.seekBar = null;

        this.stopRefreshSpinner();
        // The blink resumes in onServiceConnected when the service is still paused.
        this.stopBlinking();

    }

    /**
     * Actions the audio service broadcasts; onStart registers them with AudioServiceReceiver.
     */
    private static final String BROADCAST_STATE_CHANGED =
            "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED =
            "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED =
            "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.TRACK_CHANGED";

    private static final String BROADCAST_ERROR =
            "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.ERROR";

    /**
     * A theme color of -1 uses the toolbar theme's primary text color as accent. If the theme
     * attribute is missing, the accent keeps its previous value. Inactive indicators use the
     * theme's secondary text color, with the accent passed as fallback.
     */
    private void applyThemeColors(int themeColor) {

        if (themeColor == -1) {

            // Use default theme setting for this activity
            int toolbarThemeId = ThemeUtils.getAttrResourceId
                    (this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                themeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.resolveStyle(this, toolbarThemeId));
                this.accentColor = themeColor;
            }
        }
        else {
            this.accentColor = themeColor;
        }
        this.inactiveColor = this.accentColor;

        // Over-ride default inactive color with theme color
        int toolbarThemeId = ThemeUtils.getAttrResourceId
                (this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.resolveStyle(this, toolbarThemeId),
                    this.accentColor);
        }

        /* Music control colors */
        // Play button
        ImageView playControl = findViewById(R.id.play);
        if (playControl != null) {
            playControl.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Pause button
        ImageView pauseControl = findViewById(R.id.pause);
        if (pauseControl != null) {
            pauseControl.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Track title
        TextView titleControl = findViewById(R.id.track_title);
        if (titleControl != null) {
            titleControl.setTextColor(this.accentColor);
        }

        // Current playback time
        TextView timeControl = findViewById(R.id.time_current);
        if (timeControl != null) {
            timeControl.setTextColor(this.accentColor);
        }

        // Previous track button
        ImageView prevControl = findViewById(R.id.prev);
        if (prevControl != null) {
            prevControl.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Next track button
        ImageView nextControl = findViewById(R.id.next);
        if (nextControl != null) {
            nextControl.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle indicator
        ImageView shuffleIndicator = findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        // Repeat indicator
        ImageView repeatIndicator = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(this.inactiveColor,
                    PorterDuff.Mode.SRC_IN);
        }

        // Total playback time
        timeControl = findViewById(R.id.time_total);
        if (timeControl != null) {
            timeControl.setTextColor(this.accentColor);
        }
    }

    /**
     * Before Android M this permission needs no runtime grant, so the check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty, then the uri if the
     * item has a link. A non-empty result is wrapped in the listening_to string. Example: title T,
     * artist R, year Y and no album give "T (R, Y)". Without a title, only the uri is used, and
     * without either the result is empty.
     */
    private String describeItem(AudioItem audioItem) {
        String shareText = "";
        if (audioItem != null) {
            String trackTitle = audioItem.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                // Append album, artist and year, if available
                shareText = trackTitle;
                String trackAlbum = audioItem.album;
                String trackArtist = audioItem.artist;
                String trackYear = audioItem.year;
                boolean haveAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean haveArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean haveYear = (trackYear != null && trackYear.length() > 0);
                if (haveAlbum || haveArtist || haveYear) {
                    shareText += " (";
                    if (haveAlbum) {
                        shareText += trackAlbum;
                        if (haveArtist) {
                            shareText += ", " + trackArtist;
                        }
                        if (haveYear) {
                            shareText += ", " + trackYear;
                        }
                    }
                    else if (haveArtist) {
                        shareText += trackArtist;
                        if (haveYear) {
                            shareText += ", " + trackYear;
                        }
                    }
                    else if (haveYear) {
                        shareText += trackYear;
                    }
                    shareText += ")";
                }
                if (audioItem.hasLink()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += audioItem.uri;
                }
            } else {
                // No title: just include URL
                String trackUrl = audioItem.uri;
                if (trackUrl != null && trackUrl.length() > 0) {
                    shareText = audioItem.uri;
                }
            }
        }
        return shareText.length() > 0 ? this.getString(R.string.listening_to, shareText) : shareText;
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {

        String baseName = "Audio";
        return baseName.toLowerCase()
                    + "_event";

    }

    /**
     * True for a non-null URI that differs from lastBadHtml; while lastBadHtml is null, any
     * non-null URI passes.
     */
    private boolean hasNewBadHtml(String uriString) {
        return uriString != null && !uriString.equals(this.lastBadHtml);
    }

    /**
     * Assumes telephony when no TelephonyManager is available; otherwise a phone type of NONE
     * means no radio.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;

        TelephonyManager telephonyManager =
                (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    /**
     * The guard used by nearly every playback update: the service exists and plays a playlist that
     * isSameAs the local one.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null
                && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Paths are resolved through the cache service, so without it every file counts as missing.
     */
    private boolean fileExists(String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Asks the manager to rebuild the playlist from the track resources. A playlist built from an
     * empty expander is first set as the manager's current one with the key and modes. Only
     * resource ids are sent, and the manager saves to the JSON file afterwards.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio417921_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.key = "Audio417921/playlist_10";
        playlistExpander.updateMode = Playlist.UpdateMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getShuffleMode();
        playlistExpander.repeatMode = this.getRepeatMode();
        playlistExpander.className = this.getClass().getName();

        Audio417921_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        // Pass the resource IDs of the track arrays rather than the tracks themselves
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio417921_track_files);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio417921_track_titles);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio417921_track_descriptions);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio417921_track_types);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.FILENAME",
                "Audio417921_playlist.json");
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshSpinner();
    }

    /**
     * Asks the manager to load the saved JSON file; the age limit goes along as MAX_AGE_MILLISECS,
     * and the result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long ageMillis) {
        Intent intent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.action.LOAD",
                null, this, Audio417921_PlaylistManager.class);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.FILENAME",
                "Audio417921_playlist.json");
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
        this.startService(intent);
    }

    /**
     * Binds this.playlist to the list, creating the adapter on first use, and scrolls to the saved
     * position. With a service present it then handles a pending auto-play, which runs only when
     * the service is stopped, or paused on a different playlist, so it does not interrupt this
     * playlist.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }

        // Update the list view and selection
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListScroll();

        Playlist servicePlaylist;
        // Handle an intent to automatically play one of the tracks on the list
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                servicePlaylist = this.audioService.getPlaylist();
                boolean playlistsMatch = playlist.isSameAs(servicePlaylist);
                if (this.audioService.isStopped() ||
                        (this.audioService.isPaused() && !playlistsMatch)) {
                    this.playTrack(this.autoPlayTrack);
                }
                // The requested track is consumed even when playback was not started, so it never
                // fires twice.
                this.autoPlayTrack = -1;
            }
            else {
                if (!this.playFirstOnConnect) {
                    return;
                }
                servicePlaylist = this.audioService.getPlaylist();
                boolean playlistsMatch = playlist.isSameAs(servicePlaylist);
                if (this.audioService.isStopped() ||
                        (this.audioService.isPaused() && !playlistsMatch)) {
                    this.playTrack(0);
                }
            }
            this.playFirstOnConnect = false;
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the playing track. If the service's playlist
     * differs from this.playlist in any listed field but isSameAs newPlaylist, the playing item is
     * found in newPlaylist and made current. A service playlist that is not the same returns early
     * without any handover.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                Playlist current = this.playlist;
                boolean samePlaylist = true;
                // The identity check skips the field comparison when the activity and service
                // already share one object.
                if (current != servicePlaylist) {
                    if (current != null) {
                        if (!ObjectUtils.equal(servicePlaylist.title, current.title)
                                || !ObjectUtils.equal(servicePlaylist.id, current.id)
                                || !ObjectUtils.equal(servicePlaylist.updateMode, current.updateMode)
                                || !ObjectUtils.equal(servicePlaylist.folder, current.folder)
                                || !ObjectUtils.equal(servicePlaylist.shuffleMode, current.shuffleMode)
                                || !ObjectUtils.equal(servicePlaylist.timestamp, current.timestamp)
                                || !ObjectUtils.equal(servicePlaylist.repeatMode, current.repeatMode)
                                || !ObjectUtils.equal(servicePlaylist.version, current.version)
                                || !ObjectUtils.equal(servicePlaylist.items, current.items)
                                || !ObjectUtils.equal(servicePlaylist.shuffledItems, current.shuffledItems)) {
                            samePlaylist = false;
                        }
                    }
                    else {
                        samePlaylist = false;
                    }
                }
                if (!samePlaylist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Find the playing track in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its item matches the service's
                    // current item. Otherwise the item is searched in newPlaylist, first by equals
                    // and then by case-insensitive URI. For example, if the playing item now sits
                    // at position 5, the search returns 5; no match leaves -1 and the index
                    // unchanged.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        index = -1;
                        if (currentItem != null) {
                            if (newPlaylist.items != null) {
                                int size = newPlaylist.items.size();
                                for (int i = 0; i < size; i++) {
                                    if (currentItem.equals(newPlaylist.items.get(i))) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            if (index == -1) {
                                String uri = currentItem.uri;
                                if (newPlaylist.items != null && uri != null) {
                                    int size = newPlaylist.items.size();
                                    for (int i = 0; i < size; i++) {
                                        if (uri.equalsIgnoreCase(newPlaylist.items.get(i).uri)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state is copied into the new list so saveListScroll can store it.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.pendingSeekPosition = 0;
        }
    }

    /**
     * Private preferences shared by all audio activities through this file name; they hold the
     * REPEAT_MODE and PLAYLIST_MODE keys.
     */
    private SharedPreferences getPlayerPreferences() {
        return this.getSharedPreferences("com.jalreza.surah.almulk.terbaik.terlengkap.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * loadRepeatMode falls back to OFF when the key is missing, so the playlist and service
     * fallbacks below apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {

        // Try to read the mode from persistent storage first
        Playlist.RepeatMode repeatMode = loadRepeatMode();

        // If that didn't work, apply the mode from the 1) the active playlist,
        // 2) the audio service, in that order of preference or defaults to 'OFF'
        // if all else fails.
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {

        // Try to read the mode from persistent storage first
        Playlist.ShuffleMode playlistMode = this.loadShuffleMode();

        // If that didn't work, apply the mode from the 1) the active
        // playlist,
        // 2) the audio service, in that order of preference or defaults to
        // 'SEQUENTIAL'
        // if all else fails.
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getShuffleMode();
            }
            else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * The stored value must be a RepeatMode constant name, or valueOf throws.
     */
    private Playlist.RepeatMode loadRepeatMode() {

        SharedPreferences playerPrefs = getPlayerPreferences();
        Playlist.RepeatMode playlistRepeatMode = null;
        if (playerPrefs != null) {
            String persistentModeName =
                    playerPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            playlistRepeatMode = Playlist.RepeatMode.valueOf(persistentModeName);
        }

        return playlistRepeatMode;
    }

    /**
     * Same as loadRepeatMode for shuffle, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode loadShuffleMode() {

        SharedPreferences playerPrefs = getPlayerPreferences();
        Playlist.ShuffleMode playlistMode = null;
        if (playerPrefs != null) {
            String persistentModeName =
                    playerPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            playlistMode = Playlist.ShuffleMode.valueOf(persistentModeName);
        }

        return playlistMode;
    }

    /**
     * The local cursor moves first, so the playlist handed to the service already points at the
     * track. Nothing plays unless the adapter has an item at that index and a service exists.
     */
    private void playTrack(int index) {

        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (playlistAdapter != null) {
            audioItem = playlistAdapter.getItem(index);
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.pendingSeekPosition = 0;
            this.audioService.setRestorePosition(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, this.audioService.getClass());
            intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropped so the next setTrackTitle finds the view again.
            this.trackTitleView = null;
            // When the activity is not bound yet, it binds with the same intent and returns;
            // onServiceConnected then refreshes the controls.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.updateMusicControls();
        }
    }

    /**
     * Records the request, then either runs it at once when storage permission is held or asks for
     * it. A rationale dialog may come first, and the type doubles as the request code, so
     * onRequestPermissionsResult can finish the job.
     */
    private void requestStoragePermissionThenSet(final int type, final int trackIndex) {
        this.pendingType = type;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(Audio417921.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (Audio417921.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio417921.this, new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(Audio417921.this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else {
            switch (type) {
                case 1:
                    this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            this.pendingType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Explains the need, then opens the system write-settings screen for this package with request
     * code 50. onActivityResult picks up the same pending type and track from there.
     */
    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        this.pendingType = type;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog
                    (this.getString(R.string.write_settings_permission_request),
                            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.jalreza.surah.almulk.terbaik.terlengkap"));
                        Audio417921.this.startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingTrackIndex = -1;
                        break;

                    default:
                        pendingType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
    }

    /**
     * Scrolls to the listIndex stored by saveListScroll, or to the top when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences listPrefs = this.getPreferences(Context.MODE_PRIVATE);
        if (listPrefs != null) {
            int index = listPrefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's player state and current track.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences listPrefs = this.getPreferences(Context.MODE_PRIVATE);
            if (listPrefs != null) {
                SharedPreferences.Editor listPrefsEditor = listPrefs.edit();
                if (listPrefsEditor != null) {
                    listPrefsEditor.putInt("listIndex", position);
                    if (playlist != null) {
                        listPrefsEditor.putString("playerState", this.playlist.playerState.name());
                        listPrefsEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    listPrefsEditor.commit();
                }
            }
        }
    }

    /**
     * The current playlist must be set on the manager before the SAVE intent starts, because the
     * intent carries only the file name.
     */
    private void savePlaylist() {

        Intent intent = new Intent("com.jalreza.surah.almulk.terbaik.terlengkap.Audio417921.PlaylistManager.action.SAVE", null,
                this, Audio417921_PlaylistManager.class);
        intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.PlaylistManager.extra.FILENAME",
                "Audio417921_playlist.json");
        Audio417921_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Looks up the seek bar again when onStop has dropped it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }

    /**
     * Looks up the view lazily and skips the update when the layout has no such view.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Applies the mode to the service, then to the local playlist, then to the icon, and stores it
     * under "REPEAT_MODE". A null or empty message suppresses the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String successMessage) {
        // Set mode for audio service
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        // Set mode for active player playlist
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        // Update repeat icon to match new state
        this.updateRepeatIndicator(repeatMode);

        // Remember the new mode for next time
        SharedPreferences playerPrefs = this.getPlayerPreferences();
        if (playerPrefs != null) {
            SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();
            if (playerPrefsEditor != null) {
                playerPrefsEditor.putString("REPEAT_MODE", repeatMode.name());
                playerPrefsEditor.commit();
            }
        }
        // If a success message was specified, pop it up on a toast
        if (successMessage != null && successMessage.length() > 0) {
            this.showToast(successMessage);
        }
    }

    /**
     * Sets the mode on the local playlist, shuffling it when the mode is SHUFFLE. The service's
     * playlist gets the same mode and, for shuffle, the same order when sizes allow. The new mode
     * is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String successMessage) {
        // Set mode for active player playlist
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (this.audioService != null) {
             audioPlaylist = this.audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;

            // If switching to shuffle mode, make sure internal
            // playlist is randomized
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean playerPlaylistValid = false;
                if (this.playlist != null) {
                    Playlist playerPlaylist = this.playlist;
                    // The local shuffled order is copied when its size matches the service's item
                    // count, or when the service has no items. Example: 10 shuffled local items
                    // and 10 service items give a copy; 10 against 12 makes the service reshuffle
                    // its own list.
                    if (playerPlaylist != null && playerPlaylist.shuffledItems != null) {
                        if (audioPlaylist.items == null
                                || audioPlaylist.items.size() == 0) {
                            // Audio service playlist is currently undefined
                            playerPlaylistValid = true;
                        }
                        else if (playerPlaylist.shuffledItems.size() == audioPlaylist.items.size()) {
                            playerPlaylistValid = true;
                        }
                    }
                }
                if (!playerPlaylistValid) {
                    // Re-randomize the playlist in audio service
                    audioPlaylist.shuffle();
                }
                else {
                    // Copy the randomized list from the active playlist
                    audioPlaylist.shuffledItems = new ArrayList<>(this.playlist.shuffledItems);
                }
            }
        }

        // Update shuffle icon to match new state
        this.updateShuffleIndicator(shuffleMode);

        // Remember the new mode for next time
        SharedPreferences playerPrefs = this.getPlayerPreferences();
        if (playerPrefs != null) {
            SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();
            if (playerPrefsEditor != null) {
                playerPrefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                playerPrefsEditor.commit();
            }
        }

        // If a success message was specified, pop it up on a toast
        if (successMessage != null && successMessage.length() > 0) {
            this.showToast(successMessage);
        }
    }

    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view exists, so saved state and later no_track
     * comparisons see the latest text.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * The checks run in order: storage mounted, playlist present, valid index, not a live stream,
     * and a phone radio for ringtones. Each failure shows its own toast, and only then does
     * SetRingtoneService receive the item, the playlist folder and the sound type.
     */
    private void setTrackAsSound(int clickedTrack, int toneType) {
        if (!Audio417921.isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage,
                    this.getSoundTypeName(toneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        {
            AudioItem audioItem;
            if (this.playlist.isValidIndex(clickedTrack)) {
                audioItem = this.playlist.getItem(clickedTrack);
            }
            else {
                audioItem = null;
            }
            if (audioItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (audioItem.type.isLiveStream()) {
                Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream,
                        this.getSoundTypeName(toneType)), Toast.LENGTH_LONG).show();
                return;
            }
            if (!this.hasTelephony() && toneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                return;
            }

            {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.AUDIO_FOLDER",
                        this.playlist.folder);
                intent.putExtra("com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.RINGTONE_TYPE", toneType);
                this.startService(intent);
            }
        }
    }

    /**
     * Accepts only ringtone, notification and alarm types; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int toneType) {

        int typeNameResId;
        switch (toneType) {
            default:
                throw new IllegalArgumentException("Invalid type: " + toneType);

            case RingtoneManager.TYPE_RINGTONE:
                typeNameResId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeNameResId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                typeNameResId = R.string.alarm_sound;
                break;
        }

        return this.getString(typeNameResId);
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. Cancelling
     * goes to the separate cancel listener.
     */
    private void showConfirmDialog(String alertText,
                                   DialogInterface.OnClickListener dialogOnClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        // Show confirm dialog
        AlertDialog confirmDialog = new AlertDialog.Builder(this)
                .setMessage(alertText)
                .setPositiveButton(android.R.string.ok, dialogOnClickListener)
                .setNegativeButton(android.R.string.cancel, dialogOnClickListener)
                .setOnCancelListener(onCancelListener)
                .create();
        confirmDialog.show();
    }

    /**
     * Clears the loading state at once, then posts the dialog swap to the handler. The stream info
     * callbacks can therefore call it whichever thread delivers their result.
     */
    void showTrackInfo(final AudioItem showItem, final StreamMetadata streamInfo) {

        this.trackInfoTask = null;
        this.pendingInfoItem = null;

        if (this.handler != null) {
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    Audio417921.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastText;
                    // The empty metadata object is recognized by identity; with it, or with null,
                    // the dialog shows only the item title and description.
                    if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
                        String newline = System.getProperty("line.separator");
                        // A non-empty song title is appended below the item title after a blank
                        // line.
                        Audio417921.this.trackInfoTitle = streamInfo.getSongTitle().length() > 0
                                ? showItem.title + newline + newline + streamInfo.getSongTitle()
                                : showItem.title;

                        // Stream status and listener statistics
                        StringBuilder textBuilder = new StringBuilder();
                        // A non-zero status reads as online; the lines after it list current and
                        // unique listeners, peak, maximum and bitrate.
                        int statusResId = streamInfo.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline;
                        textBuilder.append(Audio417921.this.getString(statusResId));
                        textBuilder.append(newline);
                        textBuilder.append(Audio417921.this.getString(R.string.metadata_current_listeners,
                                streamInfo.currentListeners, streamInfo.uniqueListeners));
                        textBuilder.append(newline);
                        textBuilder.append(Audio417921.this.getString(R.string.metadata_peak_listeners,
                                streamInfo.peakListeners));
                        textBuilder.append(newline);
                        textBuilder.append(Audio417921.this.getString(R.string.metadata_max_listeners,
                                streamInfo.maxListeners));
                        textBuilder.append(newline);
                        textBuilder.append(Audio417921.this.getString(R.string.metadata_bitrate,
                                streamInfo.bitrate));
                        shoutcastText = textBuilder.toString();
                    }
                    else {
                        Audio417921.this.trackInfoTitle = showItem.title;
                        shoutcastText = "";
                    }
                    Audio417921.this.trackInfoShoutcast = shoutcastText;
                    Audio417921.this.trackInfoArtist = "";
                    Audio417921.this.trackInfoAlbum = "";
                    Audio417921.this.trackInfoYear = "";
                    Audio417921.this.trackInfoDescription = showItem.description;
                    Audio417921.this.trackInfoScrollY = 0;
                    Audio417921.this.showingTrackInfo = true;
                    Audio417921.this.showDialog(DIALOG_TRACK_INFO);
                    Audio417921.this.hasNewBadHtml(showItem.uri);
                }
            });
        }
    }

    /**
     * Creates the toast once and only changes its text afterwards; empty or null text shows
     * nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * The running flag keeps a second call from posting the blink runnable twice.
     */
    private void startBlinking() {
        if (this.blinker != null) {
            Blinker blinker = this.blinker;
            if (!blinker.running) {
                blinker.handler.postDelayed(blinker.runnable, blinker.interval);
                blinker.running = true;
            }
        }
    }

    /**
     * Stops the blink only when the time view has been looked up, and leaves the time visible so a
     * blink does not end with it hidden.
     */
    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pause button replaces play only when the caller asks for it and this playlist is the one
     * playing; in every other case play is shown.
     */
    private void updatePlayPauseButtons(boolean showPauseButton) {
        if (showPauseButton && this.isPlayingPlaylist()) {
            showPauseButton = true;
        }
        else {
            showPauseButton = false;
        }
        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPauseButton) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPauseButton) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sequential uses the plain shuffle icon in the inactive color. Shuffle keeps the current
     * drawable and tints it with the accent color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleControl = this.findViewById(R.id.indicator_shuffle);
        if (shuffleControl != null) {
            int color;
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleControl.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.ic_shuffle_black_24dp));
                color = this.inactiveColor;
                break;

            case SHUFFLE:
                color = this.accentColor;
                break;

            default:
                shuffleControl.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.ic_shuffle_black_24dp));
                shuffleControl.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            shuffleControl.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Off uses the repeat icon in the inactive color. One track and all tracks end tinted with the
     * accent color, because overrideColor stays true for both. For example, ALL_TRACKS first
     * applies the primary-color filter and the accent filter then replaces it.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatControl = this.findViewById(R.id.indicator_repeat);
        if (repeatControl != null) {
            boolean overrideColor = true;
            switch (repeatMode) {
            case OFF:
                repeatControl.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.ic_repeat_black_24dp));
                repeatControl.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                overrideColor = false;
                break;

            case ONE_TRACK:
                repeatControl.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.ic_repeat_one_black_24dp));
                break;

            case ALL_TRACKS:
                repeatControl.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.ic_repeat_black_24dp));
                repeatControl.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                break;

            default:
                repeatControl.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.ic_repeat_black_24dp));
                repeatControl.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                overrideColor = false;
                break;
            }

            if (overrideColor) {
                repeatControl.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
