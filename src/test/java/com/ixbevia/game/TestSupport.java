/*
 * Shared helpers that the launcher tests call in a fixed order: reset first, then fill FILES and
 * build a config with siteConfig as needed, then startWith to run the splash into Home, and
 * waitFor while background tasks finish. Some static state outlives a single test: the loopback
 * server, started on the first url call, and the Config defaults captured on the first reset.
 */
package com.ixbevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.activity.MainActivity;
import com.ixbevia.game.launcher.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a file server on this machine, a fresh launcher state, and waiting. */
public class TestSupport {
    /** What the local server serves, by path; a missing path answers 404. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer sServer;
    private static Map<Field, Object> sConfigDefaults;

    public static String url(String path) {
        if (sServer == null) {
            try {
                // Port 0 lets the system pick a free port; the server is made once and reused, so
                // every address shares it.
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            sServer.createContext("/", exchange -> {
                // FILES is read on each request, so bodies added after an address was handed out
                // are still served; the map is concurrent because the server's thread reads it
                // while the test thread writes.
                byte[] body = FILES.get(exchange.getRequestURI().getPath());
                // A length of -1 means no body, as for the 404; a 200 sends the exact length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
                exchange.close();
            });
            sServer.start();
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + path;
    }

    /** Puts Config and Events back as a fresh start has them, with no Remote Config values. */
    public static void reset() throws Exception {
        // Once the property is dropped, nothing is served until serveRemoteConfig sets it again.
        System.clearProperty("remoteconfig.values");
        FILES.clear();
        if (sConfigDefaults == null) {
            sConfigDefaults = new HashMap<>();
            // The public fields are snapshotted on the first reset only, so every later reset
            // returns to the values that first call saw.
            for (Field field : Config.class.getFields()) sConfigDefaults.put(field, field.get(null));
        }
        for (Map.Entry<Field, Object> entry : sConfigDefaults.entrySet()) entry.getKey().set(null, entry.getValue());
        // Restoring puts back the same list object, which may still hold earlier IDs, so it is
        // emptied as well.
        Config.unzipFileIDs.clear();
        // On a device the app's external files folder is external storage/Android/data/<package>/files,
        // and the launcher reaches it both ways; Robolectric keeps the two apart, so a link joins them.
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixbevia.game/files");
        files.mkdirs();
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The empty folder Robolectric made is removed so that the link can take its name.
        appFiles.delete();
        Files.createSymbolicLink(appFiles.toPath(), files.toPath());
        for (Field field : Events.class.getDeclaredFields()) {
            // Only static fields of the boxed Boolean type are reset; primitive booleans are left
            // as they are.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Boolean.class) {
                field.setAccessible(true);
                field.set(null, false);
            }
        }
    }

    /** The launcher's config as the site serves it: each node a JSON string, as Remote Config has it. */
    public static JSONObject siteConfig() throws Exception {
        // Every address points at the local server, so a test serves a file by putting its path
        // into FILES.
        JSONObject server = new JSONObject().put("double_exp", true).put("image_url", url("/s.png")).put("max_online", 1000)
                .put("name", "Сервер 1").put("online", 125).put("shipping", false).put("update", true);
        // version_samp 2 equals the sampVersion that startWith stores, so a test raises it in
        // gameTest when Home should start a SAMP download.
        JSONObject game = new JSONObject().put("cache_url", url("/cache/")).put("enable_update", true).put("files_count", 2)
                .put("launcher_url", url("/launcher.apk")).put("samp_url", url("/cache/samp.7z"))
                .put("settings_file_url", url("/settings.ini")).put("space_available", 1).put("version_game", 3)
                .put("version_launcher", 128).put("version_samp", 2);
        JSONObject story = new JSONObject().put("button", "Подробнее").put("description", "Открыт сервер")
                .put("image_url", url("/news.png")).put("link", url("/news")).put("title", "Новости");
        JSONObject file = new JSONObject().put("name", "gta3.img").put("path", "game/texdb/gta3.img").put("size", 4)
                .put("url", url("/cache/gta3.img"));
        // The nested nodes are stored as JSON text rather than objects, so each one must be parsed
        // again from its string; gameTest repeats game.
        return new JSONObject().put("url_discord", url("/discord")).put("url_vk", url("/vk"))
                .put("url_telegram", url("/telegram")).put("url_tech", url("/tech")).put("url_forum", url("/forum"))
                .put("gameCacheSize", 2048).put("sampQuery", "127.0.0.1:7777")
                .put("servers", new JSONObject().put("servers", new JSONArray().put(server)).toString())
                .put("game", new JSONObject().put("game", game).toString())
                .put("gameTest", new JSONObject().put("game", game).toString())
                .put("news", new JSONObject().put("news", new JSONArray().put(story)).toString())
                .put("unzip", new JSONObject().put("unzip", new JSONObject().put("files", new JSONArray().put(file))).toString());
    }

    /** Makes the Remote Config stand-in serve these values, as the service would. */
    public static void serveRemoteConfig(JSONObject values) throws Exception {
        StringBuilder xml = new StringBuilder("<defaultsMap>");
        for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value goes in as its string form inside CDATA, so JSON text needs no escaping,
            // but a value must not contain ]]>.
            xml.append("<entry><key>").append(key).append("</key><value><![CDATA[").append(values.get(key)).append("]]></value></entry>");
        }
        File file = File.createTempFile("remote_config", ".xml");
        Files.write(file.toPath(), xml.append("</defaultsMap>").toString().getBytes("UTF-8"));
        // The property holds the temp file's path, and reset clears it again.
        System.setProperty("remoteconfig.values", file.getPath());
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s, polled every 20 ms; each round idles the main looper so that
        // results posted by background tasks get to run.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        // After the deadline the condition is tried once more, and a miss fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the app as a returning user, samp.7z at version 2, on these Remote Config values; returns the screen it opens next. */
    public static <T extends Activity> T startWith(JSONObject remoteConfig, Class<T> expected) throws Exception {
        serveRemoteConfig(remoteConfig);
        Application application = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the splash sees them even though the
        // disk write is asynchronous.
        application.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("isFirstRun", false).putInt("sampVersion", 2).apply();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the MainActivity intent; the screen returned is a fresh instance of
        // expected, built whatever its class.
        assertEquals(MainActivity.class.getName(), nextActivity());
        return open(expected);
    }

    public static <T extends Activity> T open(Class<T> activity) {
        // setup runs create, start and resume, then idling runs what those posted.
        T opened = Robolectric.buildActivity(activity).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The class name of the next activity the app started, or null. */
    public static String nextActivity() {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
