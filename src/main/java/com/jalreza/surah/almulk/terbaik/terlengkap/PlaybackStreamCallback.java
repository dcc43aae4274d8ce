package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * Routes stream metadata results for one AudioItem back to its Audio417921.
 */
final class PlaybackStreamCallback implements StreamMetadataLoader.Callback {

    final AudioItem audioItem;
    final Audio417921 audio;

    PlaybackStreamCallback(Audio417921 audio417921, AudioItem audioItem) {
        audio = audio417921;
        this.audioItem = audioItem;
    }

    @Override
    public void onTrackPrepared(StreamMetadata streamMetadata) {
        audio.showTrackInfo(audioItem, streamMetadata);
    }

    @Override
    public void onTrackError(String uri, int errorCode) {
        // only error codes ERROR_NO_PAGE and ERROR_BAD_PAGE keep the uri
        if ((errorCode != StreamMetadataLoader.ERROR_NO_PAGE)
                && (errorCode != StreamMetadataLoader.ERROR_BAD_PAGE)) {
            return;
        }
        // Other error codes leave any previously stored uri in place.
        audio.lastBadHtml = uri;
    }
}
