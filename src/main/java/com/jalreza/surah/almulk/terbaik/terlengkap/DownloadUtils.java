/*
 * Fetches a URL over HTTP into a file through one blocking call, download. It checks the status
 * and MIME type, reports the length and the running byte count to a DownloadCallback, and lets
 * that callback stop the copy. Data streams into a ".tmp" file beside the target, which is renamed
 * onto the target only after a full read; a stop, a failure or a failed rename deletes it. The
 * connection is disconnected in the outer finally whatever happens.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a web address into a file.
 */
public final class DownloadUtils {
    /**
     * Timeouts in milliseconds: 15 s to connect and 30 s between reads; either one surfaces as an
     * IOException from the calls below.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Follows a download and can stop it.
     */
    public interface DownloadCallback {
        /** The size of the read buffer, asked after setContentLength. */
        int getBufferSize();

        /** The length of the content in bytes, or -1 when the server does not tell it. */
        void setContentLength(long contentLength);

        /** The bytes received so far; returns true to stop the download. */
        boolean onProgress(long progressBytes);
    }

    private DownloadUtils() {
    }

    /**
     * Sends an HTTP GET for fromUrl with acceptHeader as its Accept header, and writes the answer
     * into file. An answer that is not a success, or whose MIME type is one of
     * unacceptableMimeTypes, is refused with an IOException. The data goes into file + ".tmp" and
     * replaces file only once it is complete, so a stopped or failed download leaves no part of a
     * file under the real name.
     */
    public static void download(String fromUrl, File file, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, DownloadCallback callback) throws IOException {
        URLConnection urlConnection = new URL(fromUrl).openConnection();

        // A file: or other non-HTTP URL opens a different connection type, and it is refused
        // before any header is set.
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not a web address: " + fromUrl);
        }

        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);

        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }

        try {
            // getResponseCode performs the request, so every check below works on the server's
            // answer; a redirect the connection did not follow by itself fails here as a 3xx.
            int responseCode = connection.getResponseCode();

            // Only 2xx passes; a 404, for example, gives the message "HTTP 404 Not Found".
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("HTTP " + responseCode + " " + connection.getResponseMessage());
            }

            String contentType = connection.getContentType();

            if (contentType != null && unacceptableMimeTypes != null) {
                // "text/html; charset=utf-8" is compared as "text/html"
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);

                // The collection must hold lower-case names without parameters, or nothing
                // matches.
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type: " + mimeType);
                }
            }

            // setContentLength is called before getBufferSize, in the order the callback interface
            // documents, so the callback can size its buffer from the length.
            callback.setContentLength(getContentLength(connection));

            // getAbsoluteFile lets a bare name such as "a.mp3" still yield a directory. The result
            // of mkdirs is ignored; a directory that is still missing shows up as a
            // FileNotFoundException from FileOutputStream.
            File directory = file.getAbsoluteFile().getParentFile();

            if (directory != null) {
                directory.mkdirs();
            }

            // The temporary file sits in the target's own directory, so renameTo stays within one
            // directory.
            File tempFile = new File(file.getPath() + ".tmp");
            boolean complete = false;
            boolean stopped = false;
            InputStream in = connection.getInputStream();

            try {
                OutputStream out = new FileOutputStream(tempFile);

                try {
                    byte[] buffer = new byte[callback.getBufferSize()];
                    long progressBytes = 0;
                    int count;

                    // The stop flag is tested before each read, so no byte is read after
                    // onProgress returns true. With an 8192-byte buffer and a stop at 16384 bytes,
                    // exactly two chunks are written.
                    while (!stopped && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        progressBytes += count;
                        stopped = callback.onProgress(progressBytes);
                    }
                }
                finally {
                    out.close();
                }

                // complete stays false when a read or write throws, so the finally below deletes
                // the partial file both on an exception and on a stop.
                complete = !stopped;
            }
            finally {
                in.close();

                if (!complete) {
                    tempFile.delete();
                }
            }

            // A stopped download skips this and returns normally, so callers can't tell a stop
            // from success by an exception; only a failed rename throws here.
            if (complete && !tempFile.renameTo(file)) {
                tempFile.delete();
                throw new IOException("Unable to write " + file.getPath());
            }
        }
        finally {
            connection.disconnect();
        }
    }

    private static long getContentLength(URLConnection connection) {
        // The header is parsed as a long rather than read through getContentLength, which returns
        // an int. For example, " 1234" trims to 1234, and a missing or non-numeric header gives
        // -1.
        String header = connection.getHeaderField("Content-Length");

        if (header != null) {
            try {
                return Long.parseLong(header.trim());
            }
            catch (NumberFormatException e) {
                // An unreadable length counts as unknown
            }
        }

        return -1;
    }
}
