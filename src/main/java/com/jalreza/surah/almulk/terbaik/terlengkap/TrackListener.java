/*
 * Callback that receives the result of a track info load, which may be null.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * Told when a track's info has been read; the info is null when the track has none.
 */
interface TrackListener {

    void onTrackInfoLoaded(TrackInfo trackInfo);
}
