/*
 * Fetches a page body as UTF-8 text over HttpURLConnection and folds every failure into one
 * sentinel string.
 */
package com.ixbevia.game.launcher.network;

import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ConnectionServer {

    /**
     * Returns the body of a GET on the address, or "errorSITE" when it can't be downloaded.
     */
    public static String getJSON(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 s, so a silent host ends in the catch below after about 10 s in
            // each phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns the same sentinel as an exception, so callers
            // can't tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "errorSITE";

            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.i("ConnectionServer", "" + e);
            return "errorSITE";
        } finally {
            // Runs on every path, after the body has been read or the sentinel chosen.
            if (connection != null) connection.disconnect();
        }
    }
}
