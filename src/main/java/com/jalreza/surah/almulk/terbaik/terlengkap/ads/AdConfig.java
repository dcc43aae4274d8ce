/*
 * Placement kinds for a banner, with two possible values.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap.ads;

/**
 * Where a banner sits. The app's ad network is "none", so no configuration loads an ad.
 */
public enum AdConfig {
    DEFAULT,
    CONTENT
}
