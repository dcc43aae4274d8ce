/*
 * Static checks that sort a link's Uri by scheme into app links, links the WebView loads and
 * others. It also has formatters that turn a Uri or an address into short text for messages. The
 * checks compare schemes without regard to case, and none of the methods keeps state.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Tells the kinds of link the HTML pages hold apart and gives their text for messages.
 */
public final class UriChecker {

    /** The scheme of links to the app's own sections, as in andromo://Html106359/page.html. */
    static final String APP_SCHEME = "andromo";

    /** Display texts longer than this are cut with an ellipsis. */
    private static final int MAX_DISPLAY_LENGTH = 40;

    private UriChecker() {
    }

    /** Whether the uri links to a section of this app (see IntentHelper.openAppUri). */
    public static boolean isAppUri(Uri uri) {
        // A relative uri has a null scheme, and equalsIgnoreCase(null) is false, so such a uri is
        // never an app uri.
        return APP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /** Whether the WebView loads the uri itself: http, https and file (the asset pages). */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        // The scheme is read once and compared without case, so "HTTP" and "File" also count. A
        // null scheme matches none of the three.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /**
     * The text of the uri for a message: the number or address of an opaque uri such as tel: or
     * mailto:, the decoded uri otherwise.
     */
    public static String describe(Uri uri) {
        // Opaque uris have no "//" after the scheme. For "tel:555-0100" this gives "555-0100",
        // still in the form the uri holds it.
        if (uri.isOpaque()) {
            return uri.getSchemeSpecificPart();
        }
        // Percent escapes are decoded so that a message shows the characters themselves rather
        // than their encoded form.
        return Uri.decode(uri.toString());
    }

    /**
     * A web address made short for a message: without http(s)://, www. and a trailing slash, and
     * cut to MAX_DISPLAY_LENGTH characters.
     */
    public static String formatDisplayUrl(String url) {
        String text = url.replaceFirst("^(?i)https?://", "").replaceFirst("^(?i)www\\.", "");
        // Only a single trailing slash is dropped, so a path ending in "//" keeps one.
        if (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() > MAX_DISPLAY_LENGTH) {
            // The text keeps MAX_DISPLAY_LENGTH - 1 characters plus the ellipsis, so a cut result
            // is exactly 40 characters long. A text of exactly 40 characters is left as it is.
            text = text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
        }
        return text;
    }

    /** The tel: uri of the number in a tel link, without the separators it was written with. */
    public static Uri getPhoneNumber(Uri uri) {
        // stripSeparators removes the visual separators from the dialled number. fromParts then
        // builds a fresh tel uri from it, with no fragment.
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }
}
