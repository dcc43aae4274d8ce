/*
 * One null-safe equality test: the identity check covers both null and the same instance,
 * otherwise a's own equals decides.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * Null-safe object helpers.
 */
final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null, or a equals b.
     */
    static boolean equal(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
