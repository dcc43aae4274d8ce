/*
 * Turns a millisecond count into a clock-style string, with minutes unpadded below an hour and
 * padded once hours appear.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import java.util.Locale;

/**
 * Formats playback times given in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Negative times (the service's -1 for "unknown") read as "0:00".
     */
    static String format(int millis) {
        // For example, 3,725,000 ms gives 3725 s, which is 1 h, 62 % 60 = 2 min and 5 s, so the
        // result is "1:02:05". 65,000 ms gives "1:05". Sub-second remainders are dropped, not
        // rounded.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
