/*
 * Names each state of the playlist manager's three jobs, loading, expanding and saving. Each job
 * has a value while it runs and values for how it ended, and loading also has the FRESH, STALE and
 * NOT_FOUND outcomes.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * The playlist manager's last step and its outcome, kept in its STATUS preference and sent in its
 * broadcasts.
 */
public enum PlaylistStatus {
    /** Nothing done yet. */
    UNKNOWN,
    LOADING,
    /** Loaded, and younger than the requested maximum age. */
    FRESH,
    /** The file is older than the requested maximum age, so it was not loaded. */
    STALE,
    /** There is no playlist file. */
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
