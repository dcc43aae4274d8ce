package com.jalreza.surah.almulk.terbaik.terlengkap;

final class TrackInfoListener implements TrackListener {

    final AudioItem audioItem;
    final Audio417921 audio;

    TrackInfoListener(Audio417921 audio417921, AudioItem audioItem) {
        audio = audio417921;
        this.audioItem = audioItem;
    }

    /**
     * Fields must be assigned before updateTrackInfoViews(), or the views show the previous
     * track's values. showingTrackInfo is set before the track info dialog opens.
     */
    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        // dismiss the progress dialog
        audio.removeDialog(Audio417921.DIALOG_GETTING_TRACK_INFO);

        // enter the loaded state
        audio.hideLoadingState();

        // assign title
        audio.trackInfoTitle = audioItem.title;

        // assign track info components
        if (trackInfo != null) {
            // A null result still opens the dialog, with artist, album and year blank.
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoYear = trackInfo.year;
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // assign shoutcast stream
        audio.trackInfoShoutcast = "";

        // assign the description
        audio.trackInfoDescription = audioItem.description;

        // update the views
        audio.updateTrackInfoViews();

        // set the flag to redisplay the track info dialog
        audio.showingTrackInfo = true;

        // set the initial view
        audio.resetTrackInfoView();

        // show the dialog
        audio.showDialog(Audio417921.DIALOG_TRACK_INFO);
    }
}
