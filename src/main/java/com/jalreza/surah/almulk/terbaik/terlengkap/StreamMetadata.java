/*
 * Holds the seven values read from a stream server's status page. All fields are final, so an
 * instance never changes after parsing.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * A live stream's status as its server reports it: whether it is on the air, its listener counts,
 * its bitrate in kbit/s and the title of the song playing.
 */
final class StreamMetadata {

    /**
     * Compared by identity, so a parsed status that happens to hold the same values is still not
     * the empty() instance.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    /** Non-zero while the stream is on the air. */
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
                   int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title is stored as empty, which is what lets getSongTitle promise a non-null
        // result.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * The one instance that stands for "no status"; callers compare against it by identity.
     */
    static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Never null; empty when no song title is known.
     */
    String getSongTitle() {
        return this.songTitle;
    }
}
