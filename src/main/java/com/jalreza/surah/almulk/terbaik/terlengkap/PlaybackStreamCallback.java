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
    public void onTrackError(String html, int errorCode) {
        // only error codes -3 and -1 keep the returned text
        if ((errorCode != -3) && (errorCode != -1)) {
            return;
        }
        // Other error codes leave any previously stored text in place.
        audio.lastBadHtml = html;
    }
}
