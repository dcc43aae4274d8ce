/*
 * Static helpers that turn the app's links into started activities. openAppUri resolves an in-app
 * section by class name through reflection. openUrl, openUri and sendEmail launch other apps, with
 * fallbacks or toasts. The store helpers build store-specific links from a "details?id=" sublink.
 * Every launch goes through start, which adds FLAG_ACTIVITY_NEW_TASK for a context that is not an
 * activity; STORE is a constant, so the store checks always give the same answer.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Starts the intents of the app's links: app links, web pages, e-mail and store links.
 */
public final class IntentHelper {

    /** The stores the app can be built for. */
    enum Store { GOOGLE_PLAY, AMAZON, ALTERNATE }

    /** The store this app is built for. */
    static final Store STORE = Store.GOOGLE_PLAY;

    /** Extra with the page an HTML section opens instead of its content page. */
    static final String EXTRA_NAVIGATION_PAGE = "com.jalreza.surah.almulk.terbaik.terlengkap.NAVIGATION_PAGE";

    private IntentHelper() {
    }

    /**
     * Opens the section an app link names: {@code andromo://<section>[/<page>]}. The section is
     * one of R.array.activity_000_classes; an activity is started with the page as its
     * NAVIGATION_PAGE extra, an action class is run. Returns false when that can't be done.
     */
    public static boolean openAppUri(Context context, Uri uri) {
        String section = uri.getHost();
        String[] sections = context.getResources().getStringArray(R.array.activity_000_classes);
        // Only names listed in the resource can be loaded, so a uri can't reach any other class in
        // the package.
        if (section == null || !Arrays.asList(sections).contains(section)) {
            return false;
        }
        try {
            // Section names are simple class names, resolved in IntentHelper's own Java package.
            Class<?> target = Class.forName(IntentHelper.class.getPackage().getName() + "." + section);
            if (Activity.class.isAssignableFrom(target)) {
                Intent intent = new Intent(context, target);
                String page = uri.getPath();
                // A path of "/" carries no page; any longer path is passed with its leading slash,
                // as in "/bar".
                if (page != null && page.length() > 1) {
                    intent.putExtra(EXTRA_NAVIGATION_PAGE, page);
                }
                start(context, intent);
            } else {
                // An action class needs a public no-argument constructor and a public
                // runIntent(Context). Any reflection failure, an exception thrown inside
                // runIntent, or an ActivityNotFoundException from start falls to the catch and
                // gives false.
                target.getMethod("runIntent", Context.class).invoke(target.newInstance(), context);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Views the URL in another app.
     *
     * @throws ActivityNotFoundException when no app takes it
     */
    public static void openUrl(Context context, String url) {
        // Uri.parse does not validate, so a malformed url fails only when no activity takes the
        // intent.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The intent for a link of the scheme: sms and smsto write a message, others view. */
    public static Intent createIntent(Uri uri, String scheme) {
        if ("sms".equals(scheme) || "smsto".equals(scheme)) {
            // SENDTO with an sms or smsto uri opens a messaging app addressed to the uri's number
            // instead of merely viewing it.
            return new Intent(Intent.ACTION_SENDTO, uri);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** Starts an e-mail to the address with the subject and text; a toast when no app takes it. */
    public static void sendEmail(Context context, String address, String subject, String text) {
        // fromParts builds mailto:<address>, and SENDTO with a mailto uri narrows the choice to
        // e-mail apps; the address is repeated in EXTRA_EMAIL for clients that read it there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_email_clients_configured, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Views the uri, or the web URL when no app takes the uri; a toast when neither can be
     * opened.
     */
    public static void openUri(Context context, String uri, String webUrl) {
        try {
            // The first attempt is the uri itself; webUrl is tried only when no app takes the uri.
            openUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            try {
                openUrl(context, webUrl);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean isAmazonStore() {
        return STORE == Store.AMAZON;
    }

    public static boolean isAlternateStore() {
        return STORE == Store.ALTERNATE;
    }

    /**
     * The Amazon Appstore path of the app that a {@code details?id=<package>} sublink names, as
     * in {@code android?p=<package>}; "" for any other sublink.
     */
    public static String getAmazonAppId(String sublink) {
        String appId = getAppId(sublink);
        // For example, "details?id=a.b" gives "android?p=a.b", and "search?q=x" gives "".
        return appId == null ? "" : "android?p=" + appId;
    }

    /**
     * The alternate store's link to the app that a {@code details?id=<package>} sublink names:
     * R.string.alternate_store_url with the package for %1$s; "" when either is missing.
     */
    public static String getAlternateStoreUrl(Context context, String sublink) {
        String format = context.getString(R.string.alternate_store_url);
        String appId = getAppId(sublink);
        // An empty resource string means no alternate store link is configured; a format "…/%1$s"
        // with package "a.b" gives "…/a.b".
        if (format.length() == 0 || appId == null) {
            return "";
        }
        return String.format(format, appId);
    }

    /** The package of a {@code details?id=<package>} sublink, or null. */
    private static String getAppId(String sublink) {
        if (sublink == null || !sublink.startsWith("details?")) {
            return null;
        }
        // The scheme prefix makes Uri parse the sublink hierarchically so its query can be read:
        // "details?id=a.b&hl=en" gives "a.b", and "details?x=1" gives null.
        String appId = Uri.parse("market://" + sublink).getQueryParameter("id");
        return appId == null || appId.length() == 0 ? null : appId;
    }

    /** Outside an activity the intent needs a task of its own. */
    private static void start(Context context, Intent intent) {
        // Starting an activity from a service or application context without NEW_TASK throws, so
        // only an activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
