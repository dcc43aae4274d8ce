/*
 * Sends an email whose address, subject and body all come from string resources, passing them to
 * IntentHelper.sendEmail.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.content.res.Resources;

public class Email_1609802610_e53f455e28{
    public void runIntent(Context context) {
        // Resources come from the application context, not the caller's.
        Resources resources = context.getApplicationContext().getResources();
        IntentHelper.sendEmail(context, resources.getString(R.string.Email_1609802610_e53f455e28_address), resources.getString(R.string.Email_1609802610_e53f455e28_subject), resources.getString(R.string.Email_1609802610_e53f455e28_text));
    }
}
