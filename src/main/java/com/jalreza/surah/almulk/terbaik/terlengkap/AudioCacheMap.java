/*
 * Holds the cache records of tracks in a LinkedHashMap kept in access order. Reads through get
 * move an item to the newest end, and a put that passes maxSize evicts the eldest item. Setters go
 * through obtain, which creates a blank item on first use. setState and setStateAt tell the
 * statusListener only on a change, and only outside the lock. save and load turn the map into a
 * JSON array written eldest first and back, so a reloaded map keeps its eviction order.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.net.Uri;

import com.jalreza.surah.almulk.terbaik.terlengkap.CacheItem.CacheStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache items of the audio tracks, keyed by track uri, with their files in one cache
 * directory. At most maxSize items are kept: adding one more drops the item used longest ago and
 * deletes its file, which is reported to the deleteListener. Status changes are reported to the
 * statusListener. The map is used from the main thread and from the cache services' worker
 * threads, so every access holds its lock.
 */
public class AudioCacheMap {
    /**
     * Told when the map has deleted the file of an item it dropped.
     */
    public interface DeleteListener {
        /**
         * path is the file the map tried to remove; success is true when the file was deleted or
         * was already gone.
         */
        void onDeleted(String key, String path, boolean success);
    }

    /** A map that holds nothing: with a size of 0 every item added is dropped at once. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Static, so init changes the directory of every map at once, including maps that already
     * exist.
     */
    private static String directory = "";

    /**
     * Set from outside after construction; notifyStatus reads it once per change.
     */
    StatusListener statusListener;
    DeleteListener deleteListener;

    private final int maxSize;

    /** In access order, so the eldest entry is the one used longest ago. */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // One entry goes per put, which is enough because each put adds at most one.
            if (size() <= maxSize) {
                return false;
            }

            CacheItem item = eldest.getValue();

            // An item without a downloaded file only leaves the map: no file is touched and the
            // listener is not told.
            if (item.downloaded && item.fileName.length() > 0) {
                File file = new File(directory, item.fileName);
                // A file that is already missing also counts as success, so a file removed
                // elsewhere is not reported as a failure.
                boolean success = file.delete() || !file.exists();

                if (deleteListener != null) {
                    deleteListener.onDeleted(eldest.getKey(), file.getPath(), success);
                }
            }

            // The entry is removed whether or not the delete succeeded.
            return true;
        }
    };

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * Sets the cache directory of every map: the app's external files when there are any, else its
     * internal files. Called by AudioCacheService.onCreate.
     */
    static void init(Context context) {
        File externalDirectory = context.getExternalFilesDir("audio_cache");
        // getExternalFilesDir returns null when shared storage is unavailable; the internal
        // fallback directory is not created here.
        directory = (externalDirectory != null ? externalDirectory : new File(context.getFilesDir(), "audio_cache")).getPath();
    }

    public String getDirectory() {
        return directory;
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * A copy of the item, or CacheItem.empty() for a key the map does not hold.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A copy goes out so callers cannot change a stored item without the lock; the get also
        // marks the item as recently used.
        return item != null ? new CacheItem(item) : CacheItem.empty();
    }

    public synchronized CacheStatus getStatus(String key) {
        CacheItem item = items.get(key);
        // Gives NONE for an unknown key; unlike the setters, reads never add an item.
        return item != null ? item.status : CacheStatus.NONE;
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    /**
     * The path of the item's file, or "" while it has no file name.
     */
    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        return item != null && item.fileName.length() > 0 ? new File(directory, item.fileName).getPath() : "";
    }

    /**
     * Where DownloadUtils writes the file until it is complete, or "" while it has no file name.
     */
    public String getTempPath(String key) {
        // Calls the locked getPath and adds the suffix outside the lock; for example,
        // "/dir/abc.mp3" gives "/dir/abc.mp3.tmp".
        String path = getPath(key);
        return path.length() > 0 ? path + ".tmp" : "";
    }

    /**
     * A file name for the track: the last segment of its uri, made safe for a file name and led by
     * the hash of the whole uri, so tracks of the same name at different addresses keep apart.
     */
    public String generateFileName(String key) {
        String name = Uri.parse(key).getLastPathSegment();
        name = name != null ? name.replaceAll("[^A-Za-z0-9._-]", "_") : "";

        if (name.length() > 100) {
            // Keeps the last 100 characters, so the extension survives the cut.
            name = name.substring(name.length() - 100);
        }

        // %08x pads the hash to 8 hex digits and prints a negative hash in two's complement, for
        // example -1 as ffffffff, so the prefix is always 8 characters long.
        return String.format("%08x_%s", key.hashCode(), name);
    }

    public synchronized void setFileName(String key, String fileName) {
        // A null name is stored as "", so getPath and eviction can test its length without a null
        // check.
        obtain(key).fileName = fileName != null ? fileName : "";
    }

    public synchronized void setCached(String key, boolean cached) {
        obtain(key).downloaded = cached;
    }

    public synchronized void setSize(String key, int size) {
        obtain(key).size = size;
    }

    public void setState(String key, CacheStatus status) {
        boolean changed;

        synchronized (this) {
            CacheItem item = obtain(key);
            // Enum constants are compared by identity; an item that obtain just created counts as
            // changed unless its starting status equals the new one.
            changed = item.status != status;
            item.status = status;
        }

        // The listener is called after the lock is released, so a listener that calls back into
        // the map or blocks does not hold up other threads waiting on the lock.
        if (changed) {
            notifyStatus(key, status);
        }
    }

    /**
     * Sets the status together with the playback position in milliseconds at which it holds.
     */
    public void setStateAt(String key, int position, CacheStatus status) {
        boolean changed;

        synchronized (this) {
            CacheItem item = obtain(key);
            // A new position alone counts as a change, so listeners hear the same status again as
            // playback moves.
            changed = item.status != status || item.position != position;
            item.status = status;
            item.position = position;
        }

        if (changed) {
            notifyStatus(key, status);
        }
    }

    /**
     * Copies every item of other into this map, over the items of the same keys.
     */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> otherItems;

        // Copied under other's lock, then written under this map's lock; the two locks are never
        // held together, so two maps merging into each other cannot deadlock.
        synchronized (other) {
            otherItems = new LinkedHashMap<>(other.items);
        }

        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : otherItems.entrySet()) {
                // Each item is copied, so the two maps share no objects; these puts may evict
                // items and delete the files of older items in this map.
                items.put(entry.getKey(), new CacheItem(entry.getValue()));
            }
        }
    }

    /**
     * Writes the items as JSON into the app's file fileName, through a temporary file so that a
     * failed write leaves the previous file whole.
     */
    public void save(Context context, String fileName) throws IOException, JSONException {
        JSONArray array = new JSONArray();

        synchronized (this) {
            // Iterating an access-ordered map does not change its order, so items are written
            // eldest first.
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                array.put(new JSONObject()
                        .put("key", entry.getKey())
                        .put("fileName", item.fileName)
                        .put("downloaded", item.downloaded)
                        .put("status", item.status.name())
                        .put("size", item.size)
                        .put("position", item.position));
            }
        }

        // The rename below replaces fileName only after the full text is written; if the write
        // throws, the temporary file is left behind and the old file remains.
        String tempName = fileName + ".tmp";
        OutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);

        try {
            out.write(array.toString().getBytes("UTF-8"));
        }
        finally {
            out.close();
        }

        // renameTo returns false instead of throwing, so the failure is turned into an IOException
        // here.
        if (!context.getFileStreamPath(tempName).renameTo(context.getFileStreamPath(fileName))) {
            throw new IOException("Unable to write " + fileName);
        }
    }

    /**
     * Reads a map written by save. A missing file throws FileNotFoundException.
     */
    public static AudioCacheMap load(Context context, String fileName) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // openFileInput throws FileNotFoundException for a missing file, which AudioCacheLoader
        // reports separately.
        InputStream in = context.openFileInput(fileName);

        try {
            byte[] buffer = new byte[8192];
            int count;

            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        finally {
            in.close();
        }

        JSONArray array = new JSONArray(bytes.toString("UTF-8"));
        // The size limit comes from AudioCacheService at load time, and no delete listener is set.
        // A file with more items than the limit keeps only the newest ones, and the files of
        // dropped downloaded items are deleted without a report.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CacheItem item = new CacheItem();
            // optString gives "" and optInt 0 for a missing field, so records without some fields
            // still load.
            item.fileName = object.optString("fileName");
            item.downloaded = object.optBoolean("downloaded");
            item.size = object.optInt("size");
            item.position = object.optInt("position");

            try {
                // optString gives "" for a missing status, which valueOf rejects; the item then
                // keeps the status a new CacheItem starts with.
                item.status = CacheStatus.valueOf(object.optString("status"));
            }
            catch (IllegalArgumentException e) {
                // A status this version does not know is read as none
            }

            // getString throws JSONException for a record without a key, which fails the whole
            // load; the map is not shared yet, so items is written here without the lock.
            map.items.put(object.getString("key"), item);
        }

        return map;
    }

    /**
     * Callers hold the lock; a missing key gets a new CacheItem, and its put may evict another
     * item.
     */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);

        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }

        return item;
    }

    private void notifyStatus(String key, CacheStatus status) {
        // Read once into a local, so the listener that passed the null check is the one called.
        StatusListener listener = statusListener;

        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }
}
