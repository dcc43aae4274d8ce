/*
 * Preference fragment that adds no preferences; its final onCreatePreferences is empty, so
 * subclasses cannot supply a hierarchy through it.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
