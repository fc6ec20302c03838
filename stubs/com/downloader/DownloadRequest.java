// Stand-in for the PRDownloader library (not served by the registries here): one download, run on
// a background thread by start(); a failed connection or an HTTP error status calls onError.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private static final long PROGRESS_STEP = 256 * 1024;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mUrl, mDirPath, mFileName;
    private OnStartOrResumeListener mOnStartOrResumeListener;
    private OnProgressListener mOnProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        mUrl = url;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        mOnStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        new Thread(() -> run(listener), "PRDownloader").start();
        // PRDownloader takes this id to pause, resume or cancel a download; this stub has no such
        // calls, so the id only names the request.
        return (mUrl + mDirPath + mFileName).hashCode();
    }

    private void run(OnDownloadListener listener) {
        if (mOnStartOrResumeListener != null) mMainHandler.post(mOnStartOrResumeListener::onStartOrResume);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            int code = connection.getResponseCode();
            if (code >= 400) {
                String message = code + " " + connection.getResponseMessage();
                mMainHandler.post(() -> listener.onError(new Error(message)));
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(mDirPath);
            dir.mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, mFileName))) {
                byte[] buffer = new byte[16 * 1024];
                long current = 0, reported = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (current - reported >= PROGRESS_STEP) {
                        reported = current;
                        progress(current, total);
                    }
                }
                progress(current, total < 0 ? current : total);
            }
            mMainHandler.post(listener::onDownloadComplete);
        } catch (Exception e) {
            mMainHandler.post(() -> listener.onError(new Error(String.valueOf(e))));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void progress(long current, long total) {
        if (mOnProgressListener == null) return;
        Progress progress = new Progress(current, total);
        mMainHandler.post(() -> mOnProgressListener.onProgress(progress));
    }
}
