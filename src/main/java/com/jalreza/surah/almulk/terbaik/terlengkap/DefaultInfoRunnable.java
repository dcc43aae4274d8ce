package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * Used when no track info is available. It opens the track info dialog with only the title and
 * description filled.
 */
final class DefaultInfoRunnable implements Runnable {

    final AudioItem audioItem;
    final Audio417921 audio;

    DefaultInfoRunnable(Audio417921 audio417921, AudioItem audioItem) {
        audio = audio417921;
        this.audioItem = audioItem;
    }

    /**
     * Unlike TrackInfoListener, the view is reset before the fields are assigned and the views
     * updated.
     */
    @Override
    public void run() {
        // dismiss the progress dialog
        audio.removeDialog(Audio417921.DIALOG_GETTING_TRACK_INFO);

        // enter the loaded state
        audio.hideLoadingState();

        // restore the view
        audio.resetTrackInfoView();

        // assign title
        audio.trackInfoTitle = audioItem.title;

        // no track info available
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";

        // assign shoutcast stream
        audio.trackInfoShoutcast = "";

        // assign the description
        audio.trackInfoDescription = audioItem.description;

        // update the views
        audio.updateTrackInfoViews();

        // set the flag to redisplay the track info dialog
        audio.showingTrackInfo = true;

        // show the dialog
        audio.showDialog(Audio417921.DIALOG_TRACK_INFO);
    }
}
