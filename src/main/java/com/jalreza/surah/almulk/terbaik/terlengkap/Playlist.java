/*
 * A mutable playlist: its items, the current position, the repeat and shuffle modes and a cached
 * shuffled order. moveToNext and moveToPrevious walk a play order that is either the item indexes
 * themselves or shuffledItems, converting between an item index and a step of that order through
 * getOrderPosition and getIndexAt. PlaylistExpander builds instances from track arrays, and
 * PlaylistFile turns them into versioned JSON and back, with cancellation through volatile state
 * fields. Instance methods take no locks; only prepare and the expander's cancel and moveTo
 * synchronize.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of an audio screen, the current track, the shuffled play order and the repeat and
 * shuffle modes. {@link PlaylistExpander} builds one from the track arrays and
 * {@link PlaylistFile} keeps it as JSON in the app's files.
 */
public class Playlist {

    /** Format version of a playlist; a file of another version is not read. */
    static final int VERSION = 1;

    /**
     * OFF stops at either end. ONE_TRACK replays a completed track, but manual moves still advance
     * and stop at the ends. ALL_TRACKS wraps around in both directions.
     */
    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    /**
     * SHUFFLE makes navigation follow shuffledItems; SEQUENTIAL follows item order and leaves any
     * stored shuffled order untouched.
     */
    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    /**
     * How the playlist is kept up to date. AUTOMATIC: it is expanded again from its source when
     * its saved copy is missing or stale.
     */
    public enum UpdateMode {
        AUTOMATIC
    }

    /**
     * Why the player moves on: the user asked for it, or the track played to its end (which
     * replays it under {@link RepeatMode#ONE_TRACK}).
     */
    public enum AdvanceReason {
        MANUAL,
        TRACK_COMPLETED
    }

    /** Shared by every shuffle; made by {@link #prepare()}. */
    private static Random random;

    /** Identifies the playlist across instances and files (see {@link #isSameAs}). */
    public String id;
    public String title;
    /** Assets folder of the asset tracks; null or "" when they lie at the top of the assets. */
    public String folder;
    /** Class name of the activity that shows this playlist. */
    public String className;
    /**
     * The constructor that takes a PlaylistFile shares the file's list rather than copying it,
     * while build() copies the expander's list.
     */
    public List<AudioItem> items = new ArrayList<>();
    /** Play order in shuffle mode: the indexes of items, shuffled. Null until first shuffled. */
    public List<Integer> shuffledItems;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public UpdateMode updateMode = UpdateMode.AUTOMATIC;
    /** The player's state while it played this playlist (not saved in the file). */
    public AudioService.State playerState = AudioService.State.Stopped;
    /** When the items were expanded, in ms since the epoch; 0 if never. Ages the saved file. */
    public long timestamp;
    /**
     * The version read from a file is kept here; fromJson accepts only VERSION.
     */
    public int version = VERSION;
    /** Index of the current track in items, or -1 for none. */
    public int position = -1;

    /**
     * Private, so only fromJson and PlaylistExpander.build create playlists without a file.
     */
    private Playlist() {
    }

    /**
     * The playlist that file has read. Without a title in the file, the app name is its title.
     */
    public Playlist(PlaylistFile file, Context context) {
        // file.playlist is null for a read-mode file until a read completes, so this needs a
        // finished read or a file made from a playlist. The items and shuffledItems lists are
        // shared with the source, and playerState is not copied, so it stays Stopped.
        Playlist source = file.playlist;
        this.id = source.id;
        this.title = (source.title != null) ? source.title : context.getString(R.string.app_name);
        this.folder = source.folder;
        this.className = source.className;
        this.items = source.items;
        this.shuffledItems = source.shuffledItems;
        this.repeatMode = source.repeatMode;
        this.shuffleMode = source.shuffleMode;
        this.updateMode = source.updateMode;
        this.timestamp = source.timestamp;
        this.version = source.version;
        this.position = source.position;
    }

    /**
     * True when the audio screen gets its playlist from the playlist manager (loaded from its
     * file, or expanded in the background, with a refresh action), rather than building it
     * itself. Set by the bool resource playlist_expandable.
     */
    public static boolean isExpandable(Context context) {
        return context.getResources().getBoolean(R.bool.playlist_expandable);
    }

    /**
     * Makes the random source that shuffles use, once.
     */
    public static synchronized void prepare() {
        // Synchronized, so two first calls at once still create a single Random.
        if (random == null) {
            random = new Random();
        }
    }

    public int size() {
        // Null items count as empty, so every index check fails instead of throwing.
        return (this.items != null) ? this.items.size() : 0;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    /**
     * The item at index, or null for an index out of range.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? this.items.get(index) : null;
    }

    /**
     * The uri of the item at index, or null for an index out of range.
     */
    public String getUri(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.uri : null;
    }

    public int getCurrentIndex() {
        return this.position;
    }

    /**
     * Makes index the current track; an index out of range leaves no current track (-1).
     */
    public void setCurrentIndex(int index) {
        // With 5 items, index 3 stays 3, while 5 or -2 become -1.
        this.position = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == this.position;
    }

    /**
     * The current item, or null when there is none.
     */
    public AudioItem getCurrentItem() {
        return getItem(this.position);
    }

    /**
     * True when other is this playlist, maybe in another instance or with other items: the same
     * non-null id.
     */
    public boolean isSameAs(Playlist other) {
        // Two playlists with null ids are the same only when they are the same instance.
        return other == this || (other != null && this.id != null && this.id.equals(other.id));
    }

    /**
     * Makes a new shuffled play order. The current track, if any, comes first in it, so every
     * other track plays after it.
     */
    public void shuffle() {
        prepare();
        // With 5 items and position 2, a shuffle to [3,0,2,4,1] drops 2 to give [3,0,4,1], then
        // puts it first to give [2,3,0,4,1]. Integer.valueOf makes remove take the value, not an
        // index.
        List<Integer> order = new ArrayList<>(size());
        for (int i = 0; i < size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order, random);
        if (isValidIndex(this.position)) {
            order.remove(Integer.valueOf(this.position));
            order.add(0, this.position);
        }
        this.shuffledItems = order;
    }

    /**
     * Moves to the next track in play order (shuffled in shuffle mode). A track that completed
     * under ONE_TRACK stays current, to play again. After the last track ALL_TRACKS wraps to the
     * first; otherwise nothing changes and false is returned. With no current track the first
     * one becomes current.
     *
     * @return true when there is a track to play
     */
    public boolean moveToNext(AdvanceReason reason) {
        int count = size();
        if (count == 0) {
            return false;
        }
        // Only a natural completion with a valid current track repeats; a MANUAL advance goes on
        // even under ONE_TRACK.
        if (reason == AdvanceReason.TRACK_COMPLETED && this.repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(this.position)) {
            return true;
        }
        // getOrderPosition gives -1 with no current track, so the step is 0, the first track of
        // the play order. Sequentially, 3 items at position 2 give step 3: OFF returns false and
        // keeps 2, ALL_TRACKS goes to 0. Shuffled with order [2,0,1] at position 0, the order
        // position is 1, so the step is 2 and the index is 1.
        int step = getOrderPosition(this.position) + 1;
        if (step >= count) {
            if (this.repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            step = 0;
        }
        this.position = getIndexAt(step);
        return true;
    }

    /**
     * Moves to the previous track in play order. Before the first track ALL_TRACKS wraps to the
     * last; otherwise nothing changes and false is returned. With no current track the first one
     * becomes current.
     *
     * @return true when the current track changed
     */
    public boolean moveToPrevious() {
        int count = size();
        if (count == 0) {
            return false;
        }
        // -1 means no current track, which the last branch turns into the first step. Sequentially
        // at position 0 of 3 items, OFF returns false, while ALL_TRACKS goes to step 2, index 2.
        int step = getOrderPosition(this.position);
        if (step > 0) {
            step--;
        }
        else if (step == 0) {
            if (this.repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            step = count - 1;
        }
        else {
            step = 0;
        }
        this.position = getIndexAt(step);
        return true;
    }

    /**
     * The shuffled order, made anew when missing or not matching the items.
     */
    private List<Integer> getShuffledOrder() {
        // The order is made anew when the item count changes; a stored order of the right size is
        // kept as it is. Regenerating calls shuffle, which also puts the current track first.
        if (this.shuffledItems == null || this.shuffledItems.size() != size()) {
            shuffle();
        }
        return this.shuffledItems;
    }

    /**
     * Where the item at index stands in the play order, or -1 for none.
     */
    private int getOrderPosition(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        // indexOf scans the order, so a step lookup in shuffle mode is linear in the playlist
        // size.
        return (this.shuffleMode == ShuffleMode.SHUFFLE) ? getShuffledOrder().indexOf(index) : index;
    }

    /**
     * The index of the item that stands at step of the play order.
     */
    private int getIndexAt(int step) {
        // step must lie in [0, size); both callers produce only such steps.
        return (this.shuffleMode == ShuffleMode.SHUFFLE) ? getShuffledOrder().get(step) : step;
    }

    /**
     * JSONObject.put with a null value stores no key, so a null id, title, folder or text field is
     * simply absent from the file, and getString below reads it back as null. playerState is never
     * written, and shuffledItems only when it exists.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", this.version);
        json.put("id", this.id);
        json.put("title", this.title);
        json.put("folder", this.folder);
        json.put("className", this.className);
        json.put("repeatMode", this.repeatMode.name());
        json.put("shuffleMode", this.shuffleMode.name());
        json.put("updateMode", this.updateMode.name());
        json.put("timestamp", this.timestamp);
        json.put("position", this.position);
        JSONArray itemsJson = new JSONArray();
        for (int i = 0; i < size(); i++) {
            AudioItem item = this.items.get(i);
            JSONObject itemJson = new JSONObject();
            itemJson.put("uri", item.uri);
            itemJson.put("title", item.title);
            itemJson.put("description", item.description);
            itemJson.put("type", item.type.name());
            itemJson.put("artist", item.artist);
            itemJson.put("album", item.album);
            itemJson.put("year", item.year);
            itemsJson.put(itemJson);
        }
        json.put("items", itemsJson);
        if (this.shuffledItems != null) {
            json.put("shuffledItems", new JSONArray(this.shuffledItems));
        }
        return json;
    }

    /**
     * @throws JSONException for a malformed playlist or another version
     * @throws IllegalArgumentException for an unknown mode or type name
     */
    private static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        // The version is checked before any other field, so a file of another format fails at
        // once.
        playlist.version = json.getInt("version");
        if (playlist.version != VERSION) {
            throw new JSONException("Playlist version " + playlist.version + " is not " + VERSION);
        }
        playlist.id = getString(json, "id");
        playlist.title = getString(json, "title");
        playlist.folder = getString(json, "folder");
        playlist.className = getString(json, "className");
        // valueOf throws IllegalArgumentException for an unknown name, which PlaylistFile.read
        // turns into an IOException.
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.updateMode = UpdateMode.valueOf(json.getString("updateMode"));
        playlist.timestamp = json.getLong("timestamp");
        JSONArray itemsJson = json.getJSONArray("items");
        for (int i = 0; i < itemsJson.length(); i++) {
            JSONObject itemJson = itemsJson.getJSONObject(i);
            AudioItem.Builder builder = new AudioItem.Builder();
            builder.uri = getString(itemJson, "uri");
            builder.title = getString(itemJson, "title");
            builder.description = getString(itemJson, "description");
            builder.type = AudioItem.Type.valueOf(itemJson.getString("type"));
            builder.artist = getString(itemJson, "artist");
            builder.album = getString(itemJson, "album");
            builder.year = getString(itemJson, "year");
            playlist.items.add(builder.build());
        }
        // Set after the items are loaded, so the range check sees them; a saved position out of
        // range becomes -1.
        playlist.setCurrentIndex(json.getInt("position"));
        // Optional: without it the order stays null and is made on first use. Every stored index
        // is range-checked, so getIndexAt never yields an index outside items.
        JSONArray orderJson = json.optJSONArray("shuffledItems");
        if (orderJson != null) {
            playlist.shuffledItems = new ArrayList<>(orderJson.length());
            for (int i = 0; i < orderJson.length(); i++) {
                int index = orderJson.getInt(i);
                if (!playlist.isValidIndex(index)) {
                    throw new JSONException("Shuffled index " + index + " is out of range");
                }
                playlist.shuffledItems.add(index);
            }
        }
        return playlist;
    }

    /**
     * The string under key, or null when it is missing or null.
     */
    private static String getString(JSONObject json, String key) throws JSONException {
        // isNull is true both for a missing key and for JSON null, which is how values that toJson
        // omitted come back as null.
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * A playlist as a JSON file in the app's files directory. The playlist manager reads and
     * writes it on its worker thread and may cancel it from the main thread through state.
     */
    public static class PlaylistFile {

        /**
         * read and write set READING or WRITING, then end in COMPLETE or FAILED. CANCELLED is set
         * from outside, and fail and finish leave it in place.
         */
        public enum FileState {
            IDLE,
            READING,
            WRITING,
            COMPLETE,
            CANCELLED,
            FAILED
        }

        /**
         * Volatile, so a CANCELLED written on the main thread is seen by the worker's loop checks.
         */
        public volatile FileState state = FileState.IDLE;

        /** The playlist's timestamp, as written in the file. */
        public long timestamp;

        /**
         * Null for a file made to be read until a read completes.
         */
        private Playlist playlist;

        /**
         * A file to read.
         */
        public PlaylistFile() {
        }

        /**
         * A file to write playlist to.
         */
        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
            this.timestamp = playlist.timestamp;
        }

        public boolean isCancelled() {
            return this.state == FileState.CANCELLED;
        }

        /**
         * Reads the playlist from filename. A cancel while reading leaves the state CANCELLED and
         * nothing read.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         * @throws IOException when it can't be read or is no playlist (state FAILED)
         */
        public void read(Context context, String filename) throws IOException {
            this.state = FileState.READING;
            String text;
            // try-with-resources closes the stream on every exit, including the early return on
            // cancel.
            try (InputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Cancellation is checked after each 8 KiB chunk; a cancelled read returns
                    // without throwing and keeps whatever playlist the file held before.
                    if (isCancelled()) {
                        return;
                    }
                    bytes.write(buffer, 0, count);
                }
                // Bytes are decoded once at the end, so a multi-byte character split across two
                // chunks still decodes whole.
                text = bytes.toString("UTF-8");
            }
            catch (IOException e) {
                // FileNotFoundException is an IOException too, so a missing file also sets FAILED
                // before it is rethrown.
                fail();
                throw e;
            }
            // This second check catches a cancel that lands after the last chunk, before the
            // parse.
            if (isCancelled()) {
                return;
            }
            Playlist readPlaylist;
            try {
                readPlaylist = Playlist.fromJson(new JSONObject(text));
            }
            catch (JSONException | IllegalArgumentException e) {
                fail();
                throw new IOException("Not a playlist: " + filename, e);
            }
            // Assigned only after a successful parse, so a failed or cancelled read leaves
            // playlist and timestamp as they were.
            this.playlist = readPlaylist;
            this.timestamp = readPlaylist.timestamp;
            finish();
        }

        /**
         * Writes the playlist to filename, replacing the file only once the whole text is
         * written. A cancel before then keeps the old file. Each write has its own temporary
         * file, so two writers at once can't spoil each other's text or rename.
         *
         * @throws IOException when it can't be written, or was cancelled
         */
        public void write(Context context, String filename) throws IOException {
            this.state = FileState.WRITING;
            File target = context.getFileStreamPath(filename);
            // createTempFile gives each write a unique name in the target's directory, so the
            // rename stays in one directory.
            File temp = File.createTempFile("playlist", ".tmp", target.getParentFile());
            try (OutputStream out = new FileOutputStream(temp)) {
                // Needs the playlist given to the writing constructor; the whole JSON text is
                // built in memory before any byte is written.
                out.write(this.playlist.toJson().toString().getBytes("UTF-8"));
            }
            catch (JSONException | IOException e) {
                temp.delete();
                fail();
                // A JSONException is wrapped, so callers handle a single exception type.
                throw (e instanceof IOException) ? (IOException) e : new IOException(e);
            }
            // Cancellation is checked only once the temporary file is written; a cancel during the
            // write still keeps the old file, and the state stays CANCELLED rather than FAILED.
            if (isCancelled()) {
                temp.delete();
                throw new IOException("Writing " + filename + " was cancelled");
            }
            // On failure the temporary file is removed and the target is left as it was.
            if (!temp.renameTo(target)) {
                temp.delete();
                fail();
                throw new IOException("Can't replace " + target);
            }
            finish();
        }

        private void fail() {
            if (!isCancelled()) {
                this.state = FileState.FAILED;
            }
        }

        /**
         * Like fail, this never overwrites CANCELLED, so a cancelling thread always finds its
         * cancel kept.
         */
        private void finish() {
            if (!isCancelled()) {
                this.state = FileState.COMPLETE;
            }
        }
    }

    /**
     * Builds a playlist. The audio screen fills items itself (from the Context form); the
     * playlist manager uses the (id, title) form with {@link #addTracks}. Cancelling it, from
     * any thread, stops the expansion; a cancelled or unfinished one builds nothing.
     */
    public static class PlaylistExpander {

        public enum State {
            PENDING,
            EXPANDING,
            CANCELLED,
            COMPLETE
        }

        /**
         * Volatile for isCancelled reads on any thread; every write goes through the synchronized
         * cancel and moveTo.
         */
        public volatile State state = State.PENDING;

        /** The id of the playlist to build. */
        public String key;
        public String title;
        public List<AudioItem> items;
        public long timestamp;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public UpdateMode updateMode = UpdateMode.AUTOMATIC;
        public String className;
        /** The current index to give the playlist. */
        public int position = -1;

        /**
         * An expander whose playlist is titled with the app name.
         */
        public PlaylistExpander(Context context) {
            // key stays null here, so the built playlist has a null id, and isSameAs matches it
            // only with itself.
            this.title = context.getString(R.string.app_name);
        }

        public PlaylistExpander(String id, String title) {
            this.key = id;
            this.title = title;
        }

        /**
         * Shares a lock with moveTo, so a concurrent state change can't overwrite a cancel: once
         * CANCELLED, moveTo refuses.
         */
        public synchronized void cancel() {
            this.state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return this.state == State.CANCELLED;
        }

        /**
         * Makes the items from the parallel track arrays: file (uri), title, description and
         * AudioItem.Type name. Arrays that are missing or of different lengths, or an unknown type
         * name, leave the expansion unfinished, so build() gives null.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                                          String[] types) {
            // A cancel that came first returns at once with the state still CANCELLED; calling
            // this again on a completed expander goes back to EXPANDING and rebuilds the items.
            if (!moveTo(State.EXPANDING)) {
                return this;
            }
            // Bad input, such as 3 files and 2 titles, leaves the state EXPANDING, which build
            // treats as unfinished and answers with null.
            if (files == null || titles == null || descriptions == null || types == null
                    || files.length != titles.length || files.length != descriptions.length
                    || files.length != types.length) {
                return this;
            }
            List<AudioItem> tracks = new ArrayList<>(files.length);
            for (int i = 0; i < files.length; i++) {
                // Checked before each track, so a cancel stops the loop midway and leaves items
                // untouched.
                if (isCancelled()) {
                    return this;
                }
                AudioItem.Builder builder = new AudioItem.Builder();
                try {
                    // The type is parsed first, so a name such as "FOO" aborts before anything
                    // else of the track is set, again leaving EXPANDING.
                    builder.type = AudioItem.Type.valueOf(types[i]);
                }
                catch (IllegalArgumentException e) {
                    return this;
                }
                builder.uri = files[i];
                builder.title = titles[i];
                builder.description = descriptions[i];
                tracks.add(builder.build());
            }
            // items and timestamp are set only after every track is built; if a cancel lands
            // between here and moveTo, the state stays CANCELLED and build still returns null.
            this.items = tracks;
            this.timestamp = System.currentTimeMillis();
            moveTo(State.COMPLETE);
            return this;
        }

        /**
         * The playlist, or null when cancelled or still expanding. Its id is key; in shuffle mode
         * it gets a shuffled order.
         */
        public Playlist build() {
            // PENDING builds too: the Context form never calls addTracks, and the audio screen
            // fills items itself, so an untouched expander must be buildable.
            if (this.state == State.CANCELLED || this.state == State.EXPANDING) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = this.key;
            playlist.title = this.title;
            playlist.className = this.className;
            if (this.items != null) {
                // A copy, so later changes to the expander's list never reach the playlist.
                playlist.items = new ArrayList<>(this.items);
            }
            playlist.repeatMode = this.repeatMode;
            playlist.shuffleMode = this.shuffleMode;
            playlist.updateMode = this.updateMode;
            playlist.timestamp = this.timestamp;
            // Set after the items, so the index is checked against them; shuffling follows, so the
            // current track comes first in the new order.
            playlist.setCurrentIndex(this.position);
            if (playlist.shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        /**
         * Goes to newState unless cancelled; false when cancelled.
         */
        private synchronized boolean moveTo(State newState) {
            // Once CANCELLED, the state never changes again through this method.
            if (this.state == State.CANCELLED) {
                return false;
            }
            this.state = newState;
            return true;
        }
    }
}
