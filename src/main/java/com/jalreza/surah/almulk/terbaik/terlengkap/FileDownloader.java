package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * FileDownloader downloads files.
 * <p>
 * Local broadcasts are used to notify when an attempt to download a file has started, download progress, and the result
 * of the download attempt. Broadcast messages carry the "from" URI as an Intent extra.
 * The following actions are using to define broadcast messages:
 *   </p>
 * <ul>
 * <li>{@link #ACTION_DOWNLOADING}
 * <li>{@link #ACTION_PROGRESS}
 * <li>{@link #ACTION_DOWNLOADED}
 * <li>{@link #ACTION_ERROR}
 * <li>{@link #ACTION_CANCELLED}
 * </ul>
 *
 * @see #ACTION_DOWNLOADING
 * @see #ACTION_PROGRESS
 * @see #ACTION_DOWNLOADED
 * @see #ACTION_ERROR
 * @see #ACTION_CANCELLED
 */
public class FileDownloader extends IntentService {
    /**
     * Handled only in onStartCommand, on the main thread, so a cancel takes effect while a job is
     * still running rather than waiting in the IntentService queue behind it.
     */
    private static final String ACTION_CANCEL = "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.action.CANCEL";

    /**
     * Broadcast action indicating that an attempt to download a file has started.
     * Broadcast intent contains the following Intent extras:
     * <ul>
     * <li>{@link #EXTRA_DOWNLOADING_FROM_URI}
     * <li>{@link #EXTRA_TIMESTAMP}
     * <li>{@link #EXTRA_TO_PATH}
     * <li>{@link #EXTRA_ACCEPT_HEADER}
     * <li>{@link #EXTRA_UNACCEPTABLE_MIME_TYPES}
     * <li>{@link #EXTRA_OVERWRITE}
     * </ul>
     */
    public static final String ACTION_DOWNLOADING = "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.DOWNLOADING";

    /**
     * Broadcast action indicating the progress of a file download.
     * Broadcast intent contains the following Intent extras:
     * <ul>
     * <li>{@link #EXTRA_PROGRESS_FROM_URI}
     * <li>{@link #EXTRA_PROGRESS_BYTES}
     * <li>{@link #EXTRA_TOTAL_BYTES}
     * </ul>
     */
    public static final String ACTION_PROGRESS = "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.PROGRESS";

    /**
     * Broadcast action indicating that a file has been downloaded.
     * Broadcast intent contains the following Intent extras:
     * <ul>
     * <li>{@link #EXTRA_DOWNLOADED_FROM_URI}
     * <li>{@link #EXTRA_DOWNLOADED_TO_PATH}
     * </ul>
     */
    public static final String ACTION_DOWNLOADED = "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.DOWNLOADED";

    /**
     * Broadcast action indicating an error has occurred during a file download.
     * Broadcast intent contains the following Intent extras:
     * <ul>
     * <li>{@link #EXTRA_ERROR_FROM_URI}
     * <li>{@link #EXTRA_ERROR_MESSAGE}
     * </ul>
     */
    public static final String ACTION_ERROR = "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.ERROR";

    /**
     * Broadcast action indicating that a file download has been cancelled.
     * Broadcast intent contains the following Intent extras:
     * <ul>
     * <li>{@link #EXTRA_CANCELLED_FROM_URI}
     * </ul>
     */
    public static final String ACTION_CANCELLED = "com.jalreza.surah.almulk.terbaik.terlengkap.FileDownloader.broadcast.CANCELLED";

    /**
     * The web URL of the file to download. In general, this should be the value of an Intent extra with the same name
     * contained in an Intent corresponding to one of the intent actions, listed above.
     */
    public static final String EXTRA_DOWNLOADING_FROM_URI = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.FROM_URI";
    /**
     * All "from URI" extras share one key, so a receiver reads the URI the same way from any of
     * these broadcasts.
     */
    public static final String EXTRA_PROGRESS_FROM_URI = EXTRA_DOWNLOADING_FROM_URI;
    public static final String EXTRA_DOWNLOADED_FROM_URI = EXTRA_DOWNLOADING_FROM_URI;
    public static final String EXTRA_ERROR_FROM_URI = EXTRA_DOWNLOADING_FROM_URI;
    public static final String EXTRA_CANCELLED_FROM_URI = EXTRA_DOWNLOADING_FROM_URI;

    /**
     * The absolute path of the downloaded file. In general, this should be the value of an Intent
     * extra with the same name contained in an Intent corresponding to the {@link #ACTION_DOWNLOADING} or
     * {@link #ACTION_DOWNLOADED} action.
     */
    public static final String EXTRA_DOWNLOADING_TO_PATH = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.TO_PATH";
    /**
     * The absolute path of the downloaded file.
     */
    public static final String EXTRA_DOWNLOADED_TO_PATH = EXTRA_DOWNLOADING_TO_PATH;

    /**
     * Acceptable content type(s) of the response.
     */
    public static final String EXTRA_ACCEPT_HEADER = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.ACCEPT_HEADER";

    /**
     * Content type(s) which are NOT acceptable for the response.
     */
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * True to proceed with download if the specified to_path file exists,
     * false to abort and use existing file. The default is true.
     */
    public static final String EXTRA_OVERWRITE = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.OVERWRITE";

    /**
     * The time at which the download request was created. This can be used to
     * cancel outstanding download requests, retaining only the most recent.
     */
    public static final String EXTRA_TIMESTAMP = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.TIMESTAMP";

    /**
     * The number of bytes downloaded thus far.
     */
    public static final String EXTRA_PROGRESS_BYTES = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.PROGRESS_BYTES";

    /**
     * The total number of bytes being downloaded.
     */
    public static final String EXTRA_TOTAL_BYTES = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.TOTAL_BYTES";

    /**
     * An error message, if any.
     */
    public static final String EXTRA_ERROR_MESSAGE = "com.jalreza.surah.almulk.terbaik.terlengkap.extra.ERROR_MESSAGE";

    /**
     * These fields are volatile because onStartCommand (main thread) and onHandleIntent (worker
     * thread) both use them.
     */
    private volatile boolean cancelled;
    private volatile long timestamp;
    private volatile String currentUri;
    /**
     * Set in onCreate, so broadcasts from this service stay inside the app.
     */
    android.support.v4.content.LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        // This name is given to the IntentService worker thread.
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Both flags are set, so a running transfer stops at its next progress callback.
        cancelled = true;

        if (progressListener != null)
            progressListener.cancelled = true;

        super.onDestroy();
    }

    /**
     * {@inheritDoc }
     *
     * If the intent contains an action of {@link #ACTION_CANCEL},
     * and either has no {@link #EXTRA_DOWNLOADING_FROM_URI} or one which matches the currently downloading URI
     * with an {@link #EXTRA_TIMESTAMP} requested for cancellation that is not earlier than the timestamp of the
     * currently downloading file, then the current download job will be cancelled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This check runs before the intent is passed to super and queued. A cancel can therefore
        // reach the job that is currently running.
        if (intent != null)
        {
            String action = intent.getAction();
            if ((action != null && action.equals(ACTION_CANCEL)))
            {
                String uri = intent.getStringExtra(EXTRA_CANCELLED_FROM_URI);
                long cancelTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A zero timestamp on either side means "no timestamp", so the times are not
                // compared. Example: a cancel stamped 1000 stops a job stamped 900, but a cancel
                // stamped 800 leaves it running.
                boolean timestampOk = (cancelTimestamp == 0 || this.timestamp == 0);
                if (!timestampOk)
                    timestampOk = (cancelTimestamp >= this.timestamp);

                // A missing URI cancels whatever is current. An empty URI cancels nothing. Any
                // other URI must equal currentUri.
                if (uri == null || (uri.length() > 0 && uri.equals(currentUri) && timestampOk))
                {
                    cancelled = true;

                    if (progressListener != null)
                        progressListener.cancelled = true;

                    // This reports currentUri, not the URI in the cancel request.
                    sendCancelled(currentUri, intent);
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A CANCEL has done its work in onStartCommand; it is no download request.
        if (ACTION_CANCEL.equals(intent.getAction()))
            return;

        // Both values are stored before downloading starts, so a cancel arriving meanwhile can be
        // matched against them.
        currentUri = intent.getStringExtra(FileDownloader.EXTRA_DOWNLOADING_FROM_URI);
        timestamp = intent.getLongExtra(FileDownloader.EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(FileDownloader.EXTRA_DOWNLOADING_TO_PATH);
        String acceptHeader = intent.getStringExtra(FileDownloader.EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = intent.getBooleanExtra(FileDownloader.EXTRA_OVERWRITE, true);


        // If either value is missing, an error is broadcast, possibly with a null URI.
        if (currentUri == null || toPath == null)
        {
            sendError(currentUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File destinationFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // This check comes before the success branch, so a cancelled transfer is never reported as
        // downloaded. Receivers may get ACTION_CANCELLED both from onStartCommand and from here.
        if (cancelled)
        {
            sendCancelled(currentUri, intent);
            return;
        }

        // A null result means the error has already been broadcast by downloadFile, so nothing
        // more is sent here.
        if (destinationFile != null)
        {
            String uri = currentUri;
            String resultPath = destinationFile.getAbsolutePath();
            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction(FileDownloader.ACTION_DOWNLOADED);
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Request extras are copied first, so the URI and path put after them override any
            // same-named keys.
            if (intent != null)
                downloadedIntent.putExtras(intent.getExtras());
            downloadedIntent.putExtra(FileDownloader.EXTRA_DOWNLOADED_FROM_URI, uri);
            downloadedIntent.putExtra(FileDownloader.EXTRA_DOWNLOADED_TO_PATH, resultPath);
            broadcastManager.sendBroadcast(downloadedIntent);
        }
    }

    private File downloadFile(String fromUrl, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent)
    {
        if (fromUrl == null || toPath == null)
            return null;

        File destinationFile = new File(toPath);
        // When the path is a directory, the file name is guessed from the URL. If no name can be
        // guessed, an IllegalArgumentException is thrown, which the IOException handler does not
        // catch.
        if (destinationFile.isDirectory())
        {
            // No destination file specified, so we'll determine a suitable file name and use
            // the destination directory specified.
            String filename = URLUtil.guessFileName(fromUrl, null, null);
            if (filename == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

            destinationFile = new File(destinationFile, filename);
        }

        // An existing file is returned without a DOWNLOADING broadcast, and onHandleIntent then
        // reports it as DOWNLOADED.
        if (!overwrite && destinationFile.exists())
            return destinationFile;

        WifiManager.WifiLock wifiLock = null;
        try
        {
            // Acquire wifi lock if possible to prevent the device from dropping wifi if screen turns off...
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            if (wifiLock != null)
            {
                // The lock is not reference counted, so the single release in finally frees it
                // however often acquire ran.
                wifiLock.setReferenceCounted(false);
                try
                {
                    // If the lock is unsupported, the download goes ahead without it.
                    wifiLock.acquire();
                }
                catch (UnsupportedOperationException e)
                {
                    // Not every device supports wifi locks
                    e.printStackTrace();
                }
            }


            String resultPath = destinationFile.getAbsolutePath();
            Intent downloadingIntent = new Intent();
            downloadingIntent.setAction(FileDownloader.ACTION_DOWNLOADING);
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null)
                downloadingIntent.putExtras(intent.getExtras());
            downloadingIntent.putExtra(FileDownloader.EXTRA_DOWNLOADING_FROM_URI, fromUrl);
            downloadingIntent.putExtra(FileDownloader.EXTRA_DOWNLOADING_TO_PATH, resultPath);
            broadcastManager.sendBroadcast(downloadingIntent);

            // A new listener is made for each job. It is kept in a field so onStartCommand and
            // onDestroy can flag it as cancelled.
            progressListener = new ProgressListener(fromUrl, new Intent(intent));

            DownloadUtils.download(fromUrl, destinationFile, acceptHeader, unacceptableMimeTypes, progressListener);

            // This is returned even when the transfer stopped because of a cancel; onHandleIntent
            // checks the cancelled flag first.
            return destinationFile;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // The message from the exception may be null.
            sendError(fromUrl, e.getMessage(), intent);
        }
        finally
        {
            // release wifi lock
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }

        // Reached only after an IOException.
        return null;
    }

    volatile ProgressListener progressListener;
    final class ProgressListener implements DownloadUtils.DownloadCallback
    {
        private String fromUri;
        private long contentLength;
        private Intent requestIntent;
        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent requestIntent)
        {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        // Read buffer size: 5% of the content length, but at least 2 MB
        @Override
        public final int getBufferSize()
        {
            // Example: 100 MB of content gives a 5 MB buffer, while 10 MB gives 512 KB, so the 2
            // MB floor (2097152 bytes) is used. An unknown or negative length also yields 2 MB.
            // Results past the int range clamp to Integer.MAX_VALUE.
            return Math.max((int)(contentLength * 0.05), 2097152);
        }

        @Override
        public final void setContentLength(long contentLength)
        {
            this.contentLength = contentLength;
        }

        // Returns true when the download should stop
        @Override
        public final boolean onProgress(long progressBytes)
        {
            // Once cancelled, no more progress is broadcast, and returning true asks the transfer
            // to stop.
            if (!cancelled)
            {
                Intent progressIntent = new Intent();
                progressIntent.setAction(FileDownloader.ACTION_PROGRESS);
                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (requestIntent != null)
                    progressIntent.putExtras(requestIntent.getExtras());
                progressIntent.putExtra(FileDownloader.EXTRA_PROGRESS_FROM_URI, fromUri);
                progressIntent.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, progressBytes);
                // This stays 0 until setContentLength is called.
                progressIntent.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, contentLength);
                broadcastManager.sendBroadcast(progressIntent);
            }
            return cancelled;
        }
    }

    private void sendError(String uri, String errorMessage, Intent sourceIntent)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction(FileDownloader.ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null)
            errorIntent.putExtras(sourceIntent.getExtras());
        // The URI and message are put after the copied extras so they take precedence.
        errorIntent.putExtra(FileDownloader.EXTRA_ERROR_FROM_URI, uri);
        errorIntent.putExtra(FileDownloader.EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void sendCancelled(String uri, Intent sourceIntent)
    {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction(FileDownloader.ACTION_CANCELLED);
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null)
            cancelledIntent.putExtras(sourceIntent);
        // The URI is put after the copied extras so it takes precedence.
        cancelledIntent.putExtra(FileDownloader.EXTRA_CANCELLED_FROM_URI, uri);
        broadcastManager.sendBroadcast(cancelledIntent);
    }
}
