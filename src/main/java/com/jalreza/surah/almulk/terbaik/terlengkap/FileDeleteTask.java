/*
 * Deletes a batch of paths on AsyncTask's worker thread in doInBackground, then passes the
 * combined result to the optional callback from onPostExecute on the main thread.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and reports whether all of them are gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface FileDeleteCallback {
        /** Called on the main thread; result is true when no file of the task is left. */
        void onComplete(boolean result);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;

        for (String path : paths) {
            File file = new File(path);
            // A path counts as done when delete succeeds or the file is already absent, so a
            // missing file doesn't spoil the result. &= keeps looping after a failure, so every
            // path is tried; with no paths the result is true.
            deleted &= file.delete() || !file.exists();
        }

        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }
}
