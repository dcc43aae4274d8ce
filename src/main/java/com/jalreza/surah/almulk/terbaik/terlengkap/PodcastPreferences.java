/*
 * Reads the player type from a private preferences file. The stored text is a PlayerType
 * constant's name, so renaming a constant makes valueOf throw IllegalArgumentException for any
 * value saved under the old name.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The audio player's stored choices.
 */
final class PodcastPreferences {

    private static final String PREFERENCES_NAME = "com.jalreza.surah.almulk.terbaik.terlengkap.PodcastPreferences";
    private static final String KEY_PLAYER_TYPE = "PLAYER_TYPE";

    private PodcastPreferences() {
    }

    /**
     * The last-used player type, STREAM when none is stored.
     */
    static PlayerType getPlayerType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return PlayerType.valueOf(prefs.getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
