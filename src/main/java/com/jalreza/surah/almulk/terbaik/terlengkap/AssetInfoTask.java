/*
 * Supplies the loading step of TrackInfoTask for tracks in the assets. loadInfo opens a
 * MediaMetadataRetriever on the asset's byte range and builds a TrackMetadata from it. It releases
 * the retriever and the descriptor before it returns.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track shipped in the assets, through its AssetFileDescriptor, which this
 * task closes when done.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackMetadata> {

    AssetInfoTask(TaskCompletedListener<TrackMetadata> listener) {
        super(listener);
    }

    @Override
    protected TrackMetadata loadInfo(AssetFileDescriptor descriptor) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length pick out the asset's own bytes, since an asset descriptor can
            // point into the packaged file that holds all the assets.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            // The metadata is built while the retriever is still open; the finally blocks run only
            // after the constructor returns.
            return new TrackMetadata(retriever);
        }
        catch (RuntimeException e) {
            // The asset is not a media file the retriever can read
            return null;
        }
        finally {
            // Release and close sit in separate try blocks, so a failing release still lets the
            // descriptor close.
            try {
                retriever.release();
            }
            catch (IOException e) {
                // Nothing left to do with it
            }
            try {
                descriptor.close();
            }
            catch (IOException e) {
                // Nothing left to do with it
            }
        }
    }
}
