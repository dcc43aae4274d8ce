/*
 * Static pass-through helpers that pick the Uri given to an intent for a tapped link. They keep no
 * state.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.net.Uri;

/**
 * Gives the uri that the intent for a tapped link is started with.
 */
public final class UriIntentFactory {

    private UriIntentFactory() {
    }

    /**
     * The uri to start the intent with: the link's own uri, decoded in no way. The callers pass a
     * code with each kind of link (5432 tel, sms and market, 5418 mailto and geo, 5383
     * vnd.youtube); it does not change the uri.
     */
    public static Uri build(Uri uri, int code) {
        // The same Uri instance comes back whatever the code is, so callers may pass any value.
        return uri;
    }

    /**
     * The uri to hand to another app for a link the WebView doesn't load: the same uri with its
     * scheme in lower case, as intent filters match schemes case-sensitively.
     */
    public static Uri toExternalUri(Uri uri) {
        // Only the scheme is lower-cased. The rest of the uri, including the case of the host and
        // path, is kept as it was.
        return uri.normalizeScheme();
    }
}
