// Stand-in for the PRDownloader library (not served by the registries here).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
