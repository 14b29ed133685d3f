package com.solneria.toquesparawhatsapp;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given path off the UI thread, then tells its callback on the UI thread whether the
 * file is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        return Boolean.valueOf(new File(paths[0]).delete());
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}
