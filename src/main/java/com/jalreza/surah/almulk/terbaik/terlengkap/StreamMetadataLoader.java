/*
 * Fetches and parses a stream server's status page in one blocking call. load resolves the page
 * address from the stream uri, sends a browser user agent and reads a little over 8 KB at most.
 * parse then splits the page body into a StreamMetadata. Each normal return of load follows a
 * single Callback call: success goes to onTrackPrepared, and each failure goes to onTrackError as
 * one of the negative ERROR_ codes.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's status from its server's status page, "/7.html" on the stream's host and
 * port, whose body holds: current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate, song title.
 */
final class StreamMetadataLoader {

    /**
     * Told the result of {@link #load}, on the thread that called it.
     */
    interface Callback {

        void onTrackPrepared(StreamMetadata streamMetadata);

        /**
         * Gets the stream's uri and one of the ERROR_ codes.
         */
        void onTrackError(String uri, int errorCode);
    }

    /** The server answered with a page that is not a status page. */
    static final int ERROR_BAD_PAGE = -1;
    /** The server could not be reached or read; trying again later may work. */
    static final int ERROR_IO = -2;
    /** The server has no status page. */
    static final int ERROR_NO_PAGE = -3;

    private static final int TIMEOUT_MILLIS = 10000;
    /** A status page is far smaller; a server that sends its stream instead is cut off here. */
    private static final int MAX_PAGE_BYTES = 8192;

    private StreamMetadataLoader() {
    }

    /**
     * Blocks while the page is fetched, so it must not run on the main thread.
     */
    static void load(String streamUri, Callback callback) {
        HttpURLConnection connection = null;
        try {
            // A path starting with a slash replaces the stream uri's path but keeps its scheme,
            // host and port, so host:8000/stream gives host:8000/7.html. A malformed uri throws
            // MalformedURLException, which is reported as ERROR_IO.
            connection = (HttpURLConnection)new URL(new URL(streamUri), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The server sends the status page, rather than the stream, only to a browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any code other than 200, including a redirect that was not followed, means there is
            // no usable page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onTrackError(streamUri, ERROR_NO_PAGE);
                return;
            }
            StreamMetadata metadata = parse(read(connection.getInputStream()));
            if (metadata != null) {
                callback.onTrackPrepared(metadata);
            }
            else {
                callback.onTrackError(streamUri, ERROR_BAD_PAGE);
            }
        }
        catch (IOException e) {
            // Timeouts also end up here, because SocketTimeoutException is an IOException.
            callback.onTrackError(streamUri, ERROR_IO);
        }
        finally {
            if (connection != null) {
                // Disconnecting on every path frees the connection. On the success path, read has
                // already closed the stream.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // The size is checked before each read, so the page can pass the limit by up to one
            // buffer: at 8000 bytes, another 1024-byte read gives 9024.
            while (page.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
                page.write(buffer, 0, count);
            }
            // Bytes that are not valid UTF-8, such as a character cut at the limit, decode as
            // replacement characters instead of failing.
            return page.toString("UTF-8");
        }
        finally {
            in.close();
        }
    }

    /**
     * Null unless the page's body holds the seven comma-separated values.
     */
    private static StreamMetadata parse(String page) {
        // Tags are matched in any case, so BODY and body both work.
        String lowerCasePage = page.toLowerCase(Locale.US);
        int start = lowerCasePage.indexOf("<body>");
        int end = lowerCasePage.indexOf("</body>");
        // A missing tag, or a closing tag before the opening one, means the page is not a status
        // page.
        if (start < 0 || end < start) {
            return null;
        }
        // The song title is last, so commas in it stay in it
        String[] values = page.substring(start + "<body>".length(), end).split(",", 7);
        if (values.length != 7) {
            return null;
        }
        try {
            // Html.fromHtml turns entities such as &amp; in the title into plain text. Trimming
            // each number allows spaces around the commas.
            return new StreamMetadata(Integer.parseInt(values[0].trim()),
                    Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()),
                    Integer.parseInt(values[3].trim()), Integer.parseInt(values[4].trim()),
                    Integer.parseInt(values[5].trim()), Html.fromHtml(values[6]).toString().trim());
        }
        catch (NumberFormatException e) {
            // One non-numeric field rejects the whole page, which load reports as ERROR_BAD_PAGE.
            return null;
        }
    }
}
