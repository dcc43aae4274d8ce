/*
 * Runs each request intent in turn on the IntentService worker thread. The type extra picks the
 * shared sounds folder, openTrack opens the asset or HTTP stream, and saveSound copies it into
 * that folder and gets a media store content uri for it. onHandleIntent then makes that uri the
 * default for the type and checks that the system kept it. Every intent ends in exactly one local
 * broadcast, even a null or malformed one, so a listener can always stop waiting.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Makes a track the default ringtone, notification sound or alarm sound. The track, an asset
 * (under the AUDIO_FOLDER extra, if any) or a web address, is copied into the shared sounds
 * folder of that type, registered with the media store and set as the default sound; then
 * RINGTONE_SET, or ERROR when any step failed, is broadcast locally.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Read with getParcelableExtra, so the sender must put a Parcelable AudioItem under this key.
     */
    private static final String EXTRA_AUDIO_ITEM =
            "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER =
            "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.AUDIO_FOLDER";
    /** A RingtoneManager type: TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    private static final String EXTRA_RINGTONE_TYPE =
            "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.RINGTONE_TYPE";
    /**
     * Both actions are sent through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    private static final String ACTION_RINGTONE_SET =
            "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_ERROR =
            "com.jalreza.surah.almulk.terbaik.terlengkap.SetRingtoneService.ERROR";

    /**
     * Applies to connecting and, separately, to each read of a web track. Fifteen seconds without
     * data fails the copy.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false on every early exit, so any failed or skipped step ends in the ERROR
        // broadcast.
        boolean soundSet = false;
        if (intent != null) {
            AudioItem audioItem = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // -1 matches no known type, so a missing extra gives a null folder and the ERROR
            // broadcast.
            int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, -1);
            String directoryName = getDirectoryName(type);
            // A live stream never ends, so it can't be copied
            if (audioItem != null && audioItem.uri != null && directoryName != null
                    && !audioItem.type.isLiveStream()) {
                try {
                    Uri soundUri = this.saveSound(audioItem,
                            intent.getStringExtra(EXTRA_AUDIO_FOLDER), type, directoryName);
                    if (soundUri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
                        // The system ignores a sound it can't read, so check that it took it
                        soundSet = soundUri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type));
                    }
                }
                catch (IOException | RuntimeException e) {
                    // Storage, network, media store or settings refused: reported as ERROR below
                }
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(soundSet ? ACTION_RINGTONE_SET : ACTION_ERROR));
    }

    /**
     * The shared folder for sounds of the type, or null for an unknown type.
     */
    private static String getDirectoryName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return null;
        }
    }

    /**
     * Copies the track into the shared folder, under the last segment of its uri, as a media
     * store sound of the type, and returns its content uri, or null when the media store refused
     * it. From Android 10 the media store makes the file; before, the file is written and then
     * registered by its path, replacing an earlier entry for that path.
     */
    private Uri saveSound(AudioItem audioItem, String folder, int type, String directoryName)
            throws IOException {
        // For example, an asset uri of surah/mulk.mp3 gives mulk.mp3. A uri with no path segment
        // falls back to the name sound.
        String fileName = Uri.parse(audioItem.uri).getLastPathSegment();
        if (fileName == null || fileName.length() == 0) {
            fileName = "sound";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, audioItem.title != null && audioItem.title.length() > 0
                ? audioItem.title : fileName);
        // With no dot, lastIndexOf gives -1 and the whole name is looked up, so sound finds no
        // type and MIME_TYPE is not put. A name like mulk.MP3 is looked up as mp3.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        // Exactly one of the three flags is true, matching the folder that getDirectoryName chose
        // for the type.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        ContentResolver resolver = this.getContentResolver();
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Opened before either branch so that one finally block closes it on every path. An HTTP
        // failure throws here, before any file or media store entry exists.
        InputStream in = this.openTrack(audioItem, folder);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryName);
                // IS_PENDING set to 1 keeps the entry hidden from other apps while it is still
                // being written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri soundUri = resolver.insert(contentUri, values);
                if (soundUri != null) {
                    try {
                        copy(in, resolver.openOutputStream(soundUri));
                    }
                    catch (IOException e) {
                        // A failed copy removes the half-written entry before the error goes up to
                        // onHandleIntent.
                        resolver.delete(soundUri, null, null);
                        throw e;
                    }
                    ContentValues done = new ContentValues();
                    done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // Clearing IS_PENDING publishes the finished file. A null insert result skips
                    // all of this and returns null.
                    resolver.update(soundUri, done, null, null);
                }
                return soundUri;
            }
            File directory = Environment.getExternalStoragePublicDirectory(directoryName);
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Unable to create " + directory);
            }
            // A file of the same name already in the folder is overwritten, because
            // FileOutputStream truncates it.
            File file = new File(directory, fileName);
            try {
                copy(in, new FileOutputStream(file));
            }
            catch (IOException e) {
                // Removes the partial file, so a failed copy leaves nothing in the folder.
                file.delete();
                throw e;
            }
            String path = file.getAbsolutePath();
            // Any earlier row for this path is removed first, so setting the same track twice
            // gives one entry rather than two rows for one file.
            resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            values.put(MediaStore.MediaColumns.DATA, path);
            return resolver.insert(contentUri, values);
        }
        finally {
            // Closes the asset or HTTP stream on every path, including a null insert result and a
            // thrown error.
            in.close();
        }
    }

    /**
     * An asset is read at "folder/uri", or at the bare uri without a folder; any other track is
     * fetched from its web address.
     */
    private InputStream openTrack(AudioItem audioItem, String folder) throws IOException {
        if (audioItem.isAsset()) {
            // With folder audio and uri mulk.mp3, the asset path is audio/mulk.mp3. A null or
            // empty folder reads mulk.mp3 from the asset root.
            return this.getAssets().open(folder != null && folder.length() > 0
                    ? folder + "/" + audioItem.uri : audioItem.uri);
        }
        HttpURLConnection connection = (HttpURLConnection)new URL(audioItem.uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // getResponseCode sends the request. Any code other than 200, including a redirect that
        // was not followed, fails the save.
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + responseCode + " for " + audioItem.uri);
        }
        // The connection is not disconnected here. Closing this stream in saveSound's finally
        // block releases it.
        return connection.getInputStream();
    }

    /**
     * Copies all of in to out, and closes out.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        // A null stream from openOutputStream becomes an IOException, so the caller's cleanup runs
        // just as it does for a failed write.
        if (out == null) {
            throw new IOException("No output stream");
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        finally {
            // out is closed on success too, which flushes it before IS_PENDING is cleared or the
            // file is registered.
            out.close();
        }
    }
}
