/*
 * Serves as the base for AsyncTasks that report to a TaskCompletedListener. onPostExecute passes
 * the result to taskCompleted, and onCancelled calls taskCancelled, so each run ends in exactly
 * one of the two.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.os.AsyncTask;

/**
 * A background task of the audio screen that hands its result, or its cancellation, to a
 * TaskCompletedListener on the main thread.
 */
abstract class AudioTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Told on the main thread how the task ended: with a result (which may be null when nothing
     * could be read) or cancelled.
     */
    interface TaskCompletedListener<Result> {

        void taskCompleted(Result result);

        void taskCancelled();
    }

    private final TaskCompletedListener<Result> listener;

    /**
     * The listener must not be null; it is called without a check.
     */
    AudioTask(TaskCompletedListener<Result> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Result result) {
        this.listener.taskCompleted(result);
    }

    @Override
    protected void onCancelled() {
        this.listener.taskCancelled();
    }
}
