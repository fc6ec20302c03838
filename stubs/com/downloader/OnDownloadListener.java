// Stand-in for the PRDownloader library (not served by the registries here).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
