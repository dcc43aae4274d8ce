/*
 * Adapts AudioTask's varargs entry point to a single-source loader. Only the first source is used,
 * and a missing source ends the task with a null result without calling loadInfo.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * A task that reads the info of one track for the track info dialog. Audio417921 keeps the
 * running one so that cancelling the progress dialog can cancel it.
 */
abstract class TrackInfoTask<Source, Result> extends AudioTask<Source, Result> {

    TrackInfoTask(TaskCompletedListener<Result> listener) {
        super(listener);
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Source... sources) {
        // A call with no arguments, a null array or a null first element gives null. Listeners
        // must therefore handle null the same way as "no info".
        if (sources == null || sources.length == 0 || sources[0] == null) {
            return null;
        }
        return this.loadInfo(sources[0]);
    }

    /**
     * Runs on the worker thread. Returns null when the source gives no info.
     */
    protected abstract Result loadInfo(Source source);
}
