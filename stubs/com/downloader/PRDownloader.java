// Stand-in for the PRDownloader library (not served by the registries here): a small HTTP
// downloader. Each request runs on a background thread and writes into dirPath/fileName; its
// listeners run on the main thread.
package com.downloader;

import android.content.Context;

public class PRDownloader {

    /**
     * This does nothing in this stub, unlike PRDownloader, which sets up its configuration here.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static class DownloadRequestBuilder {
        private final String mUrl, mDirPath, mFileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            mUrl = url;
            mDirPath = dirPath;
            mFileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(mUrl, mDirPath, mFileName);
        }
    }
}
