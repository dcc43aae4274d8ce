/*
 * Plays the tracks of a Playlist as a started and bound service. Commands reach onStartCommand and
 * go to handlePlay, pause, stop, or the playlist's moveToPrevious and moveToNext. play then opens
 * a new MediaPlayer in openTrack, and that player's prepare, completion and error callbacks move
 * the state on. Every state change goes through setState, which copies it into the playlist's
 * playerState, broadcasts it, restarts the position ticks and switches the notification. A PLAY
 * that names a playlist the service does not hold waits in the pending fields until setPlaylist or
 * a static notify method offers a playlist with that id.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer: asset tracks from the playlist's folder in the
 * app's assets, the others from their web address. Commands arrive as intents (PLAY, PAUSE, STOP,
 * PREV, NEXT and START); bound clients read the state through the getters. Every change goes out
 * as a local broadcast, and a notification keeps the service in the foreground while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The player's state. The names travel as the STATE extra of STATE_CHANGED.
     */
    public enum State {
        /**
         * Preparing lasts from setDataSource until onPrepared. Paused can also hold while the
         * track is still preparing, so isTrackLoaded, not the state, tells whether position and
         * duration can be read.
         */
        Preparing,
        Playing,
        Paused,
        Stopped
    }

    /**
     * The get...Action methods below return these same strings.
     */
    public static final String ACTION_PLAY = "com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.PLAY";
    public static final String ACTION_PAUSE = "com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.PAUSE";
    public static final String ACTION_STOP = "com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.STOP";
    public static final String ACTION_PREV = "com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.PREV";
    public static final String ACTION_NEXT = "com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.NEXT";
    public static final String ACTION_START = "com.jalreza.surah.almulk.terbaik.terlengkap.audio.action.START";

    /**
     * These are sent only through LocalBroadcastManager, and sendLocalBroadcast adds
     * CATEGORY_DEFAULT to each. A receiver's IntentFilter must list that category as well as the
     * action, or it does not match.
     */
    public static final String BROADCAST_STATE_CHANGED = "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.TRACK_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_ERROR = "com.jalreza.surah.almulk.terbaik.terlengkap.broadcast.ERROR";

    // Extras of the command intents
    public static final String EXTRA_TRACK_INDEX = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.TRACK_INDEX";
    /**
     * This is read from every command into playerType. An intent without it keeps the previous
     * value, which every STATE_CHANGED carries.
     */
    public static final String EXTRA_PLAYER_TYPE = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYER_TYPE";
    public static final String EXTRA_PLAYLIST_ID = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYLIST_ID";
    public static final String EXTRA_TITLE = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.TITLE";
    /**
     * This is a PendingIntent that handlePlay sends once to get the named playlist loaded. If it
     * is already cancelled, the waiting PLAY is dropped.
     */
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.PLAYLIST_LOAD_INTENT";

    // Extras of the broadcasts
    public static final String EXTRA_STATE = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.STATE";
    /**
     * The value is in milliseconds, from getCurrentPosition or from the argument of seekTo.
     */
    public static final String EXTRA_SEEK_POSITION = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.ERROR_MESSAGE";

    private static final String NOTIFICATION_CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 417921;
    /**
     * This is the period of positionUpdater while the state is Playing.
     */
    private static final long POSITION_UPDATE_MILLIS = 1000L;

    /**
     * The running instance, for the playlist manager's notifications. Set and cleared on the main
     * thread.
     */
    private static AudioService instance;

    /**
     * Where the next prepared track starts, in milliseconds. It is applied only while
     * restorePosition is set; clients clear both to start a track from its beginning.
     */
    public int pendingSeekPosition;
    /**
     * It is set by seekTo before the track is ready, or by setRestorePosition. onPrepared clears
     * it together with pendingSeekPosition, so one saved position applies to one prepare only.
     */
    private boolean restorePosition;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * The handler is bound to the main looper, so positionUpdater always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Playlist playlist;
    private MediaPlayer player;
    private State state = State.Stopped;
    private AudioItem currentItem;
    /**
     * It is true from onPrepared until releasePlayer. Every call that needs a prepared player
     * checks it first.
     */
    private boolean trackLoaded;
    private boolean streaming;
    private String nowPlayingText = "";
    /**
     * The service never interprets this value; it only copies it from commands into STATE_CHANGED.
     */
    private int playerType;

    // A PLAY for a playlist that the service does not hold waits here until it is loaded
    private String pendingPlaylistId;
    /**
     * The value is -1 when the waiting PLAY carried no TRACK_INDEX.
     */
    private int pendingTrackIndex = -1;
    private String pendingTitle;

    // Broadcasts the playback position while playing
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // This check ends the loop: once the state leaves Playing, the runnable stops
            // reposting itself, and setState also removes any run already queued.
            if (AudioService.this.state == State.Playing) {
                Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
                intent.putExtra(EXTRA_SEEK_POSITION, AudioService.this.getCurrentPosition());
                AudioService.this.sendLocalBroadcast(intent);
                AudioService.this.handler.postDelayed(this, POSITION_UPDATE_MILLIS);
            }
        }
    };

    /**
     * Called by the playlist manager, on its worker thread, with a playlist it loaded from its
     * file. A PLAY that waits for this playlist then plays.
     */
    static void notifyPlaylistLoaded(Playlist playlist) {
        offerPlaylist(playlist);
    }

    /**
     * Called by the playlist manager, on its worker thread, with the playlist an expansion built.
     * A PLAY that waits for this playlist plays when its track is found in it.
     */
    static void notifyPlaylistExpanded(Playlist playlist) {
        offerPlaylist(playlist);
    }

    /**
     * A null playlist is ignored. The post moves the work to the main thread, where instance and
     * the pending fields are used. If the service is gone when the post runs, the playlist is
     * dropped.
     */
    private static void offerPlaylist(final Playlist playlist) {
        if (playlist == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.resolvePendingPlay(playlist);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance lets the static notify methods reach this service. onDestroy clears it only
        // while it still points here.
        instance = this;
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Low importance shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.audio_service_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            this.notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new AudioBinder wrapped around this service.
        return new AudioBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null; then only the stop check at the end runs.
        String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            // Defaulting to the current field keeps the last player type, so only commands that
            // carry the extra change it.
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
            // START is exempt, so that bringing the service up does not drop a PLAY that is
            // waiting for its playlist.
            if (!ACTION_START.equals(action)) {
                // Any other command replaces a PLAY that still waits for its playlist
                this.clearPendingPlay();
            }
            if (ACTION_PLAY.equals(action)) {
                this.handlePlay(intent);
            }
            else if (ACTION_PAUSE.equals(action)) {
                this.pause();
            }
            else if (ACTION_STOP.equals(action)) {
                this.stop();
            }
            else if (ACTION_PREV.equals(action)) {
                // Before the first track (without repeat all) the current track starts again
                if (this.playlist != null) {
                    // moveToPrevious decides the index. play is then forced to start from the
                    // beginning, so PREV on the same track restarts it instead of resuming it.
                    this.playlist.moveToPrevious();
                    this.play(this.playlist.getCurrentIndex(), true);
                }
            }
            else if (ACTION_NEXT.equals(action)) {
                // moveToNext returning false means there is nothing next. NEXT then does nothing
                // and the current track goes on.
                if (this.playlist != null && this.playlist.moveToNext(Playlist.AdvanceReason.MANUAL)) {
                    this.play(this.playlist.getCurrentIndex(), true);
                }
            }
            // START only brings the service up; clients then bind and set a playlist
        }
        // A service with nothing to play or to wait for ends once no client is bound
        if (this.state == State.Stopped && this.pendingPlaylistId == null) {
            stopSelf();
        }
        // With START_NOT_STICKY, a process that is killed is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending position tick is removed first, then the player is released and the
        // notification dropped. setState is not called here, so no Stopped broadcast goes out on
        // destroy.
        this.handler.removeCallbacks(this.positionUpdater);
        this.releasePlayer();
        stopForeground(true);
        // A newer instance may already have registered itself; only this instance's own entry is
        // cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREV;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    /**
     * The playlist that PLAY, PREV, NEXT and the end of a track act on. The track that plays keeps
     * playing. A PLAY waiting for this playlist plays now.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // The new playlist gets the current state at once, because setState updates only the
            // playlist held at the time of the change.
            playlist.playerState = this.state;
            // If a waiting PLAY names this playlist's id, its track starts right away.
            this.resolvePendingPlay(playlist);
        }
    }

    /**
     * The track loaded in the player, or the last one played; null before the first.
     */
    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    public State getState() {
        return this.state;
    }

    public boolean isPlaying() {
        return this.state == State.Playing;
    }

    public boolean isPaused() {
        return this.state == State.Paused;
    }

    public boolean isStopped() {
        return this.state == State.Stopped;
    }

    /**
     * True when the track plays from a web address rather than from the app's assets.
     */
    public boolean isStreaming() {
        return this.streaming;
    }

    /**
     * True once the current track is prepared, until playback stops; only then are the position
     * and the duration known.
     */
    public boolean isTrackLoaded() {
        return this.trackLoaded;
    }

    /**
     * The playback position in milliseconds, or -1 without a loaded track.
     */
    public int getCurrentPosition() {
        // MediaPlayer.getCurrentPosition is read only after onPrepared has run.
        return this.trackLoaded ? this.player.getCurrentPosition() : -1;
    }

    /**
     * The track's length in milliseconds, or -1 without a loaded track.
     */
    public int getDuration() {
        return this.trackLoaded ? this.player.getDuration() : -1;
    }

    /**
     * The title of the current track, or its uri when it has no title; empty before the first.
     */
    public String getNowPlayingText() {
        return this.nowPlayingText;
    }

    /**
     * Seeks the loaded track; while the track is still being prepared, the position is kept and
     * applied once it is ready.
     */
    public void seekTo(int position) {
        if (this.trackLoaded) {
            // The requested position is broadcast at once, so listeners update without waiting for
            // the next one-second tick.
            this.player.seekTo(position);
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            this.sendLocalBroadcast(intent);
        }
        else if (this.player != null) {
            // For example, seekTo(30000) during preparing stores 30000 and sets restorePosition.
            // onPrepared then seeks to 30000 before it starts playback.
            this.pendingSeekPosition = position;
            this.restorePosition = true;
        }
    }

    public void setRestorePosition(boolean restorePosition) {
        this.restorePosition = restorePosition;
    }

    public Playlist.RepeatMode getRepeatMode() {
        // Without a playlist, the defaults OFF and SEQUENTIAL are reported, and setRepeatMode is
        // ignored.
        return (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return (this.playlist != null) ? this.playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A callback from any player other than the current one is ignored.
        if (mediaPlayer != this.player) {
            return;
        }
        this.trackLoaded = true;
        // A saved position of 0 is skipped, since the track starts there anyway.
        if (this.restorePosition && this.pendingSeekPosition > 0) {
            mediaPlayer.seekTo(this.pendingSeekPosition);
        }
        this.pendingSeekPosition = 0;
        this.restorePosition = false;
        // A PAUSE that came while preparing keeps the track paused until the next PLAY
        if (this.state == State.Preparing) {
            mediaPlayer.start();
            this.setState(State.Playing);
        }
    }

    /**
     * At a track's end the playlist moves on by its repeat and shuffle modes: the same track
     * again, the next one, round to the first, or nothing after the last, which stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != this.player) {
            return;
        }
        // Stopping at the end releases the player, so the next PLAY of the same track opens it
        // again from the start.
        if (this.playlist != null && this.playlist.moveToNext(Playlist.AdvanceReason.TRACK_COMPLETED)) {
            this.play(this.playlist.getCurrentIndex(), true);
        }
        else {
            this.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer == this.player) {
            this.fail();
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    /**
     * PLAY plays TRACK_INDEX of the service's playlist, or its current track without one. With a
     * PLAYLIST_ID that is not the service's playlist, the track waits until that playlist arrives,
     * and PLAYLIST_LOAD_INTENT is sent to load it.
     */
    private void handlePlay(Intent intent) {
        // For example, a PLAY with PLAYLIST_ID "b" while "a" is held stores "b", the index and the
        // title, sends the load intent and returns. When a playlist "b" is later offered,
        // resolvePendingPlay plays the track.
        int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        if (playlistId != null && (this.playlist == null || !playlistId.equals(this.playlist.id))) {
            this.pendingPlaylistId = playlistId;
            this.pendingTrackIndex = trackIndex;
            this.pendingTitle = intent.getStringExtra(EXTRA_TITLE);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                try {
                    loadIntent.send();
                }
                catch (PendingIntent.CanceledException e) {
                    // A cancelled load intent can never deliver the playlist, so the wait is
                    // dropped.
                    this.clearPendingPlay();
                }
            }
            return;
        }
        if (this.playlist == null) {
            return;
        }
        if (playlistId != null) {
            // The title is checked only when a playlist id was given, so a stale index can be
            // corrected by the title.
            trackIndex = findTrack(this.playlist, trackIndex, intent.getStringExtra(EXTRA_TITLE));
        }
        if (trackIndex == -1) {
            // With no index, the current track plays. A current index of -1 becomes 0, the first
            // track.
            trackIndex = Math.max(this.playlist.getCurrentIndex(), 0);
        }
        this.play(trackIndex, false);
    }

    /**
     * The index of the track titled title: index itself when its title matches or no title is
     * given, else the first track with that title, else -1.
     */
    private static int findTrack(Playlist playlist, int index, String title) {
        // For example, with index 3 and title "X", where track 3 is "Y" and track 1 is "X", the
        // result is 1. With no "X" anywhere the result is -1, even though index 3 is valid.
        if (title == null || title.isEmpty()) {
            return index;
        }
        if (playlist.isValidIndex(index) && title.equals(playlist.getItem(index).title)) {
            return index;
        }
        for (int i = 0; i < playlist.size(); i++) {
            if (title.equals(playlist.getItem(i).title)) {
                return i;
            }
        }
        return -1;
    }

    private void resolvePendingPlay(Playlist playlist) {
        // A playlist offered with any other id leaves the waiting PLAY untouched.
        if (this.pendingPlaylistId == null || !this.pendingPlaylistId.equals(playlist.id)) {
            return;
        }
        int index = findTrack(playlist, this.pendingTrackIndex, this.pendingTitle);
        // If the track is not in this playlist yet, the wait stays, so a later expansion with the
        // same id can still satisfy it.
        if (playlist.isValidIndex(index)) {
            this.clearPendingPlay();
            // The offered playlist replaces the held one, even when it came from a notify method
            // rather than from setPlaylist.
            this.playlist = playlist;
            this.play(index, false);
        }
    }

    private void clearPendingPlay() {
        this.pendingPlaylistId = null;
        this.pendingTrackIndex = -1;
        this.pendingTitle = null;
    }

    /**
     * Plays the playlist's track at index. Unless fromStart is set, the loaded track resumes when
     * paused and keeps playing when it plays already; any other track is opened and prepared.
     */
    private void play(int index, boolean fromStart) {
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return;
        }
        // The current index moves even when no new track is opened, so the playlist always points
        // at the track that was asked for.
        this.playlist.setCurrentIndex(index);
        AudioItem item = this.playlist.getItem(index);
        // The same track means an item equal to currentItem and a live player; fromStart bypasses
        // this check.
        if (!fromStart && this.player != null && item.equals(this.currentItem)) {
            if (this.state == State.Paused) {
                if (this.trackLoaded) {
                    this.player.start();
                    this.setState(State.Playing);
                }
                else {
                    // Here the track was paused before preparation ended. Going back to Preparing
                    // lets onPrepared start it.
                    this.setState(State.Preparing);
                }
            }
            // A track that is Playing or Preparing is left as it is.
            return;
        }
        this.openTrack(item);
    }

    private void openTrack(AudioItem item) {
        // The old player is released first, so only one MediaPlayer exists at a time and
        // trackLoaded starts out false.
        this.releasePlayer();
        this.currentItem = item;
        this.streaming = !item.isAsset();
        if (item.title != null && item.title.length() > 0) {
            this.nowPlayingText = item.title;
        }
        else {
            // With no title, the uri is shown, or an empty string if the uri is null too.
            this.nowPlayingText = (item.uri != null) ? item.uri : "";
        }
        this.player = new MediaPlayer();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = this.playlist.folder;
                // For example, folder "audio" and uri "x.mp3" open "audio/x.mp3". With no folder,
                // the uri alone is the asset path.
                String path = (folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri;
                // openFd needs an asset stored uncompressed; otherwise it throws an IOException,
                // which ends in fail().
                AssetFileDescriptor descriptor = getAssets().openFd(path);
                try {
                    this.player.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                }
                finally {
                    // Closing the descriptor after setDataSource returns is allowed, because the
                    // player keeps its own reference.
                    descriptor.close();
                }
            }
            else {
                this.player.setDataSource(item.uri);
            }
        }
        catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            this.fail();
            return;
        }

        // The state, text and track broadcasts go out before prepareAsync, so listeners see
        // Preparing and the new track before onPrepared can switch to Playing.
        this.setState(State.Preparing);
        Intent textIntent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        textIntent.putExtra(EXTRA_NOW_PLAYING_TEXT, this.nowPlayingText);
        this.sendLocalBroadcast(textIntent);
        Intent trackIntent = new Intent(BROADCAST_TRACK_CHANGED);
        trackIntent.putExtra(EXTRA_TRACK_INDEX, this.playlist.getCurrentIndex());
        this.sendLocalBroadcast(trackIntent);
        // prepareAsync returns at once; onPrepared or onError follows later.
        this.player.prepareAsync();
    }

    private void pause() {
        // Only a Playing player is paused. A Preparing one only changes state, so onPrepared will
        // not start it. In Stopped or Paused, nothing happens.
        if (this.state == State.Playing) {
            this.player.pause();
            this.setState(State.Paused);
        }
        else if (this.state == State.Preparing) {
            this.setState(State.Paused);
        }
    }

    private void stop() {
        this.releasePlayer();
        // Stopping twice releases the player again but sends no second broadcast.
        if (this.state != State.Stopped) {
            this.setState(State.Stopped);
        }
    }

    /**
     * Stops after a track could not be opened or played, and broadcasts ERROR with a message that
     * names it.
     */
    private void fail() {
        this.stop();
        Intent intent = new Intent(BROADCAST_ERROR);
        // The message is built from a format string resource, filled in with the track's
        // now-playing text.
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_service_error_playing, this.nowPlayingText));
        this.sendLocalBroadcast(intent);
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        // trackLoaded is reset even when there was no player.
        this.trackLoaded = false;
    }

    /**
     * Records the state on the service and its playlist, broadcasts it, and runs the position
     * updates and the notification to match. A stopped service ends once no client is bound.
     */
    private void setState(State state) {
        this.state = state;
        if (this.playlist != null) {
            this.playlist.playerState = state;
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
        this.sendLocalBroadcast(intent);

        // The queued tick is always removed first, so at most one positionUpdater is ever queued.
        this.handler.removeCallbacks(this.positionUpdater);
        if (state == State.Playing) {
            this.handler.post(this.positionUpdater);
        }

        if (state == State.Stopped) {
            // The notification is removed and the service asks to stop. The service ends only once
            // no client is bound.
            stopForeground(true);
            this.notificationManager.cancel(NOTIFICATION_ID);
            stopSelf();
        }
        else if (state == State.Paused) {
            // The service leaves the foreground but reposts the notification, now not ongoing, so
            // the user can swipe it away.
            stopForeground(false);
            this.notificationManager.notify(NOTIFICATION_ID, this.buildNotification());
        }
        else {
            // Preparing and Playing call startForeground every time, which also refreshes the
            // notification's title.
            startForeground(NOTIFICATION_ID, this.buildNotification());
        }
    }

    /**
     * The playback notification: the track's title, and a tap opens the playlist's screen.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_audio)
                .setContentTitle(this.nowPlayingText)
                .setContentText(getString(R.string.app_name))
                .setOngoing(this.state != State.Paused)
                .setOnlyAlertOnce(true);
        // Without a playlist class name, the notification has no tap action.
        if (this.playlist != null && this.playlist.className != null) {
            Intent intent = new Intent();
            intent.setClassName(this, this.playlist.className);
            intent.putExtra("fromNotification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
            // PendingIntent, updated with the latest intent. SINGLE_TOP reuses the screen if it is
            // already on top.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    private void sendLocalBroadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        this.broadcastManager.sendBroadcast(intent);
    }
}
