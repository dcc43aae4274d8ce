package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a toast. Track info fields and showingTrackInfo are left unchanged.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audio417921 audio;

    TrackInfoErrorRunnable(Audio417921 audio417921) {
        audio = audio417921;
    }

    @Override
    public void run() {
        // dismiss the progress dialog
        audio.removeDialog(3);

        // present error feedback
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
