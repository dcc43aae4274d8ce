/*
 * Single-value enum naming the only way tracks reach the player, streaming.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * How the audio screen hands tracks to the player. Tracks are streamed from their source (an
 * asset or a URL); PLAYER_TYPE 0 in the service intents is this type.
 */
enum PlayerType {
    STREAM
}
