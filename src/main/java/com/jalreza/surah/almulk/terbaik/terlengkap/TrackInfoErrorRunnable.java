package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and shows a toast. Track info fields and showingTrackInfo are left
 * unchanged.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audio417921 audio;

    TrackInfoErrorRunnable(Audio417921 audio417921) {
        audio = audio417921;
    }

    @Override
    public void run() {
        // dismiss the progress dialog
        audio.removeDialog(Audio417921.DIALOG_GETTING_TRACK_INFO);

        // present error feedback
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
