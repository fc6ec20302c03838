// Stand-in for the PRDownloader library (not served by the registries here).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
