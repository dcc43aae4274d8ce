/*
 * Builds a TrackMetadata from the tags that a MediaMetadataRetriever reads at a URL, and gives
 * null when the retriever cannot open it.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a URL.
 */
final class RemoteInfoTask extends TrackInfoTask<String, TrackMetadata> {

    RemoteInfoTask(TaskCompletedListener<TrackMetadata> listener) {
        super(listener);
    }

    @Override
    protected TrackMetadata loadInfo(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload that takes a header map is the one for network URIs. The map is empty,
            // so no extra headers are sent.
            retriever.setDataSource(url, new HashMap<String, String>());
            // TrackMetadata is built before the finally block releases the retriever, so its
            // constructor must take everything it needs.
            return new TrackMetadata(retriever);
        }
        catch (RuntimeException e) {
            // Unreachable, or not a media file the retriever can read
            return null;
        }
        finally {
            try {
                retriever.release();
            }
            catch (IOException e) {
                // Nothing left to do with it
            }
        }
    }
}
