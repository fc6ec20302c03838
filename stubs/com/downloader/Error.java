// Stand-in for the PRDownloader library (not served by the registries here): why a download failed.
package com.downloader;

public class Error {
    private final String mServerErrorMessage;

    public Error(String serverErrorMessage) {
        mServerErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return mServerErrorMessage;
    }
}
