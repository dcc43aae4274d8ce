/*
 * An immutable holder of three optional text tags that is passed to TrackListener and extended by
 * TrackMetadata.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * The tags of a track shown in the track info dialog. A missing tag is null.
 */
class TrackInfo {

    final String artist;
    final String album;
    final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
