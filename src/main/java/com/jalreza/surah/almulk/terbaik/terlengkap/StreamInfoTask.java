/*
 * Adapts the callback-style StreamMetadataLoader to TrackInfoTask's return value. loadInfo blocks
 * inside load, which calls back on the same thread before it returns.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * Reads a live stream's status; the result is null when the server gives none.
 */
final class StreamInfoTask extends TrackInfoTask<String, StreamMetadata>
        implements StreamMetadataLoader.Callback {

    private StreamMetadata metadata;

    StreamInfoTask(TaskCompletedListener<StreamMetadata> listener) {
        super(listener);
    }

    @Override
    protected StreamMetadata loadInfo(String uri) {
        StreamMetadataLoader.load(uri, this);
        // Only onTrackPrepared sets the field, so after an error this returns whatever the field
        // held before, which is null for a new task.
        return this.metadata;
    }

    @Override
    public void onTrackPrepared(StreamMetadata streamMetadata) {
        this.metadata = streamMetadata;
    }

    @Override
    public void onTrackError(String uri, int errorCode) {
        // No status to show: the result stays null and the dialog opens without it
    }
}
