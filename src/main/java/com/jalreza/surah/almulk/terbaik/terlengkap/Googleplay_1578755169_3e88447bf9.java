/*
 * Builds a store link from one sublink resource and opens it, picking Amazon, an alternate store
 * or Google Play, each with a fallback URI.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1578755169_3e88447bf9{
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1578755169_3e88447bf9_sublink);
        if (IntentHelper.isAmazonStore())
        {
            String asin = IntentHelper.getAmazonAppId(sublink);
            // An empty id leaves nothing to open, so a toast reports the failure.
            if (asin.length() > 0)
                IntentHelper.openUri(context, "amzn://apps/" + asin, "http://www.amazon.com/gp/mas/dl/" + asin);
            else
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
        else if (IntentHelper.isAlternateStore())
        {
            String url = IntentHelper.getAlternateStoreUrl(context, sublink);
            // A null or empty URL opens nothing and shows no message.
            if (url != null && !url.equals(""))
                IntentHelper.openUri(context, url, url);
        }
        else
        {
            String webUrl = "http://play.google.com/store/";
            if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                webUrl += "apps/";
            else if (sublink.startsWith("dev?"))
                webUrl = "https://play.google.com/store/apps/";
            webUrl += sublink;
            IntentHelper.openUri(context, "market://" + sublink, webUrl);
        }
    }
}
