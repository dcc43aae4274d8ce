/*
 * Keeps one process-wide counter; nextRequestCode returns it and advances it atomically, so calls
 * from different threads never get the same code before it wraps.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for the PendingIntents that the audio screen builds, so no two of them
 * share an identity.
 */
final class AsyncTaskBinder {

    /**
     * Starts at 1; after Integer.MAX_VALUE the counter wraps to negative values.
     */
    private static final AtomicInteger nextCode = new AtomicInteger(1);

    private AsyncTaskBinder() {
    }

    /**
     * A fresh code on every call within the process.
     */
    static int nextRequestCode() {
        return nextCode.getAndIncrement();
    }
}
