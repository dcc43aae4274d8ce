/*
 * Plain JUnit tests, run without Robolectric, of how Playlist moves by repeat and shuffle mode and
 * of its identity check. playlist() builds count asset tracks through PlaylistExpander, and
 * AudioServiceTest reuses it for the service's playlist. The tests set repeatMode, shuffleMode and
 * items directly and read getCurrentIndex after each moveToNext or moveToPrevious.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreza.surah.almulk.terbaik.terlengkap.Playlist.AdvanceReason;
import com.jalreza.surah.almulk.terbaik.terlengkap.Playlist.RepeatMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class PlaylistTest {

    /** A playlist of count asset tracks, built as the playlist manager builds one. */
    static Playlist playlist(String id, int count) {
        String[] files = new String[count];
        String[] texts = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            // Names count from 1, so index 1 is track_2.wav, titled Track 2.
            files[i] = "track_" + (i + 1) + ".wav";
            texts[i] = "Track " + (i + 1);
            types[i] = "ASSET";
        }
        // The same texts serve as both titles and descriptions.
        return new Playlist.PlaylistExpander(id, "Tracks").addTracks(files, texts, texts, types).build();
    }

    @Test
    public void advancesByRepeatMode() {
        Playlist playlist = playlist("list", 3);
        // A fresh playlist sits before its first track, so the first move lands on index 0.
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // OFF: nothing before the first or after the last
        assertFalse(playlist.moveToPrevious());
        playlist.setCurrentIndex(2);
        // OFF at the last index refuses a completed-track advance and leaves the index at 2.
        assertFalse(playlist.moveToNext(AdvanceReason.TRACK_COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.moveToPrevious());
        assertEquals(1, playlist.getCurrentIndex());
        // ONE_TRACK: a completed track plays again, a manual next moves on
        playlist.repeatMode = RepeatMode.ONE_TRACK;
        // ONE_TRACK keeps index 1 when the track completes.
        assertTrue(playlist.moveToNext(AdvanceReason.TRACK_COMPLETED));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        // ALL_TRACKS: wraps round both ways
        playlist.repeatMode = RepeatMode.ALL_TRACKS;
        // ALL_TRACKS goes from index 2 to 0, and previous from 0 goes back to 2.
        assertTrue(playlist.moveToNext(AdvanceReason.TRACK_COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleAdvancesThroughEveryTrackOnceFromTheCurrentOne() {
        Playlist playlist = playlist("list", 5);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.setCurrentIndex(3);
        // Shuffling with index 3 current puts 3 first in the shuffled order.
        playlist.shuffle();
        List<Integer> played = new ArrayList<>(Arrays.asList(playlist.getCurrentIndex()));
        // With repeat OFF the loop ends once the last shuffled track is reached, having recorded
        // each index visited.
        while (playlist.moveToNext(AdvanceReason.TRACK_COMPLETED)) {
            played.add(playlist.getCurrentIndex());
        }
        // The visit order equals shuffledItems, it starts at 3, and it covers all five tracks
        // once.
        assertEquals(playlist.shuffledItems, played);
        assertEquals(3, (int) played.get(0));
        assertEquals(5, new HashSet<>(played).size());

        playlist.repeatMode = RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS, next from the last shuffled track wraps to the first, 3, and previous
        // from there returns to the fifth visited.
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(playlist.moveToPrevious());
        assertEquals(played.get(4).intValue(), playlist.getCurrentIndex());

        // An order that no longer fits the items is made anew
        playlist.items.remove(4);
        playlist.setCurrentIndex(0);
        played.clear();
        for (int i = 0; i < 4; i++) {
            // Four manual moves over the four items must visit each of 0 to 3 once.
            assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), new HashSet<>(played));
    }

    @Test
    public void isSameAsComparesIds() {
        Playlist playlist = playlist("list", 2);
        // Only ids count: "list" with 2 tracks matches "list" with 3.
        assertTrue(playlist.isSameAs(playlist("list", 3)));
        assertFalse(playlist.isSameAs(playlist("other", 2)));
        assertFalse(playlist.isSameAs(null));
        // Playlists without an id match only themselves, never another unnamed playlist.
        Playlist unnamed = playlist(null, 2);
        assertTrue(unnamed.isSameAs(unnamed));
        assertFalse(unnamed.isSameAs(playlist(null, 2)));
    }
}
