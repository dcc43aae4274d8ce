/*
 * Checks TimeFormatter.format on millisecond inputs: -1 gives 0:00, partial seconds are dropped
 * (59999 gives 0:59), and an hours field appears from one hour up.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void writesMinutesAndHours() {
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("0:59", TimeFormatter.format(59_999));
        assertEquals("1:05", TimeFormatter.format(65_000));
        assertEquals("59:59", TimeFormatter.format(3_599_000));
        assertEquals("1:02:05", TimeFormatter.format(3_725_000));
    }
}
