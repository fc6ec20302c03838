// Stand-in for Google Play services' Task (a Google service, not to be had here): the result of an
// asynchronous call, whose listeners run on the main thread once it has succeeded or failed.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mListeners = new ArrayList<>();
    private boolean mComplete;
    private T mResult;
    private Exception mException;

    /**
     * Play services offers this as Tasks.forResult and Tasks.forException; this stub puts both on
     * Task itself.
     */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.finish(result, null);
        return task;
    }

    public static <T> Task<T> forException(Exception exception) {
        Task<T> task = new Task<>();
        task.finish(null, exception);
        return task;
    }

    private synchronized void finish(T result, Exception exception) {
        mResult = result;
        mException = exception;
        mComplete = true;
        for (Runnable listener : mListeners) mMainHandler.post(listener);
        mListeners.clear();
    }

    private synchronized void whenComplete(Runnable listener) {
        if (mComplete) mMainHandler.post(listener);
        else mListeners.add(listener);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (mException != null) listener.onFailure(mException);
        });
        return this;
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public synchronized T getResult() {
        if (!mComplete) throw new IllegalStateException("Task is not yet complete");
        // This wraps the failure in a plain RuntimeException, where Play services throws
        // RuntimeExecutionException.
        if (mException != null) throw new RuntimeException(mException);
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }
}
