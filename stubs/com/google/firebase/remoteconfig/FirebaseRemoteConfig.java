// Stand-in for Firebase Remote Config (a Google service, not to be had here). Defaults come from a
// <defaultsMap> XML resource. fetchAndActivate() plays the service: when the system property
// "remoteconfig.values" names a readable file in the same format, its values become the active
// ones; otherwise the fetch fails as on a device without network.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.util.Xml;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Task.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            // The XML is parsed at once on the calling thread, unlike Remote Config, which does
            // this in the background.
            readEntries(ActivityThread.currentApplication().getResources().getXml(resourceId), mDefaults);
            return Task.forResult(null);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        String values = System.getProperty("remoteconfig.values");
        if (values == null || !new File(values).canRead()) {
            return Task.forException(new IOException("Remote Config is not reachable: no network"));
        }
        try (Reader reader = new FileReader(values)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            Map<String, String> fetched = new HashMap<>();
            readEntries(parser, fetched);
            synchronized (this) {
                mActive.clear();
                mActive.putAll(fetched);
            }
            // This is always true here, while Remote Config returns false when the fetched values
            // were already active.
            return Task.forResult(true);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    public synchronized String getString(String key) {
        if (mActive.containsKey(key)) return mActive.get(key);
        return mDefaults.containsKey(key) ? mDefaults.get(key) : "";
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Reads <entry><key/><value/></entry> pairs of a <defaultsMap>. */
    private static void readEntries(XmlPullParser parser, Map<String, String> into) throws Exception {
        String key = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if ("key".equals(parser.getName())) key = parser.nextText().trim();
            else if ("value".equals(parser.getName()) && key != null) into.put(key, parser.nextText());
        }
    }
}
