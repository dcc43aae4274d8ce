/*
 * Builds a TrackInfo straight from a MediaMetadataRetriever and adds the title tag.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.media.MediaMetadataRetriever;

/**
 * A track's tags as read by a MediaMetadataRetriever: the title besides artist, album and year.
 * A missing tag is null.
 */
final class TrackMetadata extends TrackInfo {

    final String title;

    /**
     * Reads the tags of the data source already set on the retriever.
     */
    TrackMetadata(MediaMetadataRetriever retriever) {
        // The three reads sit inside the super call because it must come first. The retriever is
        // only read here and is not released, so the caller keeps ownership of it.
        super(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        this.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    }
}
