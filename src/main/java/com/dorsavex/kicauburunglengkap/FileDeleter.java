/*
 * Each execute() call runs File.delete() on a new thread named FileDeleter and posts the boolean
 * result to the main looper. DeleteCallback.onComplete therefore always runs on the main thread,
 * and one callback serves every call on the instance.
 */
package com.dorsavex.kicauburunglengkap;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Deletes a file on a background thread and reports the result on the main thread.
 */
final class FileDeleter {

    interface DeleteCallback {
        void onComplete(boolean deleted);
    }

    private final DeleteCallback callback;

    FileDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    void execute(final String path) {
        // The handler is bound to the main looper rather than the caller's, so execute() may be
        // called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean deleted = new File(path).delete();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(deleted);
                    }
                });
            }
        }, "FileDeleter").start();
    }
}
