/*
 * Loads the launcher settings from Firebase Remote Config and copies them into static Config
 * fields, falling back to a JSON file fetched over HTTP if the fetch fails. The constructor starts
 * the fetch. On success it reads plain values, then parses four JSON parameters and hands each
 * node to a parse method in the order servers, game, news, unzip. GetLoadSite runs the same
 * parsing on the site's response. Each parse method sizes its Config arrays to the node, fills
 * them by index and then fires its Events callback. A JSONException ends that method before its
 * event fires.
 */
package com.ixbevia.game.launcher.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.adapters.ServerAdapter;
import com.ixbevia.game.launcher.schemas.CacheFile;
import com.ixbevia.game.launcher.schemas.Game;
import com.ixbevia.game.launcher.schemas.News;
import com.ixbevia.game.launcher.schemas.Server;
import com.ixbevia.game.launcher.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HTTPRequests {
    private final FirebaseRemoteConfig mRemoteConfig;
    private final FirebaseRemoteConfigSettings mConfigSettings;

    public HTTPRequests() {
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches made within 10 seconds of the last one are served from the cached values instead
        // of the network.
        mConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();

        mRemoteConfig.setConfigSettingsAsync(mConfigSettings);
        // Keys missing from the fetched config fall back to the values in the
        // remote_config_defaults XML resource.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Both listeners run on the main thread. On failure the complete listener only logs, and
        // the failure listener alone starts the site fallback. The parse methods can therefore
        // touch views directly.
        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            System.out.println("Loading app: Firebase");
                            // getResult is true when newly fetched values were activated, and
                            // false when the already active config was kept.
                            boolean updated = task.getResult();
                            Log.d("HttpRequest", "Config params updated: " + updated);
                            // Parse variables
                            Config.urlDiscord = mRemoteConfig.getString("url_discord");
                            Config.urlVK = mRemoteConfig.getString("url_vk");
                            Config.urlTelegram = mRemoteConfig.getString("url_telegram");
                            Config.urlTech = mRemoteConfig.getString("url_tech");
                            Config.urlForum = mRemoteConfig.getString("url_forum");
                            // The cast keeps only the low 32 bits, so a value above 2147483647
                            // wraps to a negative size.
                            Config.sizeCacheGame = (int) mRemoteConfig.getLong("gameCacheSize");

                            // Query SA:MP
                            Config.sampQuery  = mRemoteConfig.getString("sampQuery");

                            // Parse nodes
                            try {
                                // Each parameter holds a JSON object that wraps a same-named key,
                                // for example {"servers":[...]}. A parse failure here skips every
                                // node after it, while nodes already parsed keep their new Config
                                // values.
                                JSONObject serversObj = new JSONObject(mRemoteConfig.getString("servers"));
                                JSONArray serversNode = serversObj.getJSONArray("servers");
                                parseServers(serversNode);

                                JSONObject gameObj = new JSONObject(mRemoteConfig.getString("game"));
                                JSONObject gameNode = gameObj.getJSONObject("game");
                                parseGameNode(gameNode);

                                JSONObject newsObj = new JSONObject(mRemoteConfig.getString("news"));
                                JSONArray newsNode = newsObj.getJSONArray("news");
                                parseNewsNode(newsNode);

                                JSONObject unzipObj = new JSONObject(mRemoteConfig.getString("unzip"));
                                JSONObject unzipNode = unzipObj.getJSONObject("unzip");
                                parseUnzipNode(unzipNode.getJSONArray("files"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The site is tried from the failure listener. A failed task has no
                            // result to read
                            Log.d("HttpRequest",
                                    String.format("Config params updated: %s, error: %s", false, task.getException()));
                        }
                    }
                }).addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // OK, we try to use the site
                                Log.i("HttpRequest", e + "");
                                new GetLoadSite().execute();
                            }
                        });
    }

    /**
     * Every key is read into the Game object before any Config field is written. A missing or
     * mistyped key therefore leaves all game settings unchanged and onGameConfigLoaded unfired.
     */
    static void parseGameNode(JSONObject gameNode) {
        try {
            Game game = new Game();
            game.cache_url = gameNode.getString("cache_url");
            game.enable_update = gameNode.getBoolean("enable_update");
            game.files_count = gameNode.getInt("files_count");
            game.launcher_url = gameNode.getString("launcher_url");
            game.samp_url = gameNode.getString("samp_url");
            game.settings_file_url = gameNode.getString("settings_file_url");
            game.space_available = gameNode.getInt("space_available");
            game.version_game = gameNode.getInt("version_game");
            game.version_launcher = gameNode.getInt("version_launcher");
            game.version_samp = gameNode.getInt("version_samp");

            // All ten values are published together and only then announced, so listeners of
            // onGameConfigLoaded see a consistent set.
            Config.launcherURL = game.launcher_url;
            Config.gameCacheURL = game.cache_url;
            Config.gameSampURL = game.samp_url;
            Config.gameCacheURLFilesCount = game.files_count;
            Config.spaceAvailable = game.space_available;
            Config.launcherVersion = game.version_launcher;
            Config.gameVersion = game.version_game;
            Config.sampVersion = game.version_samp;
            Config.settingsFileURL = game.settings_file_url;
            Config.enableUpdate = game.enable_update;
            Events.onGameConfigLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * storyCount and all five arrays are sized before the loop. If entry 2 of 4 fails to parse,
     * the count stays 4 while slots 2 and 3 remain null and no event fires.
     */
    static void parseNewsNode(JSONArray newsNode) {
        try {
            Config.storyCount = newsNode.length();
            // storyBitmap is allocated here but never written in this method. Its slots are left
            // to the image loads started below with the matching index.
            Config.storyBitmap = new Bitmap[newsNode.length()];
            Config.storyTitle = new String[newsNode.length()];
            Config.storyDescription = new String[newsNode.length()];
            Config.storyButton = new String[newsNode.length()];
            Config.storyLink = new String[newsNode.length()];
            for (int i = 0; i < newsNode.length(); i++) {
                JSONObject newsObject = newsNode.getJSONObject(i);

                News news = new News();
                news.button = newsObject.getString("button");
                news.description = newsObject.getString("description");
                news.image_url = newsObject.getString("image_url");
                news.link = newsObject.getString("link");
                news.title = newsObject.getString("title");

                Config.storyTitle[i] = news.title;
                Config.storyDescription[i] = news.description;
                Config.storyButton[i] = news.button;
                Config.storyLink[i] = news.link;

                // Each load gets its story index i so that the image can be matched to its title,
                // description, button and link.
                new Utils.LoadNewsImage(i).execute(news.image_url);
            }
            Events.onNewsConfigLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Replacing Config.serverNames makes ServerAdapter.getItemCount report the new length. Rows
     * are then refreshed one index at a time.
     */
    static void parseServers(JSONArray serversNode) {
        try {
            // The five arrays are parallel and share one index per server. With three servers,
            // each has length 3, and rows 0, 1 and 2 get notifyItemChanged in turn.
            Config.serverNames = new String[serversNode.length()];
            Config.serverOnline = new Integer[serversNode.length()];
            Config.doubleExp = new Boolean[serversNode.length()];
            Config.update = new Boolean[serversNode.length()];
            Config.shipping = new Boolean[serversNode.length()];
            for (int i = 0; i < serversNode.length(); i++) {
                JSONObject serverObject = serversNode.getJSONObject(i);
                Server server = new Server();
                // image_url and max_online must be present even though they are not copied into
                // Config. A missing key throws and stops the whole server parse.
                server.double_exp = serverObject.getBoolean("double_exp");
                server.image_url = serverObject.getString("image_url");
                server.max_online = serverObject.getInt("max_online");
                server.name = serverObject.getString("name");
                server.online = serverObject.getInt("online");
                server.shipping = serverObject.getBoolean("shipping");
                server.update = serverObject.getBoolean("update");

                Config.serverNames[i] = server.name;
                Config.serverOnline[i] = server.online;
                Config.doubleExp[i] = server.double_exp;
                Config.update[i] = server.update;
                Config.shipping[i] = server.shipping;

                // The list is looked up in whatever Config.currentContext holds at that moment. If
                // that screen has no rvServers view or no adapter, the row refresh is skipped and
                // the data stays in Config only.
                RecyclerView rvServer = Config.currentContext.findViewById(R.id.rvServers);
                if (rvServer != null) {
                    if (rvServer.getAdapter() != null) {
                        // The adapter is cast to ServerAdapter, so rvServers must hold that
                        // adapter type.
                        ServerAdapter adapter = (ServerAdapter) rvServer.getAdapter();
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
            Events.onServerConfigLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Each file entry is split into a name, a directory, a URL and a size, stored at the same
     * index in four arrays.
     */
    static void parseUnzipNode(JSONArray unzipNode) {
        try {
            Config.unzipFilesCount = unzipNode.length();
            Config.unzipFileNames = new String[Config.unzipFilesCount];
            Config.unzipFilePaths = new String[Config.unzipFilesCount];
            Config.unzipFileURLs = new String[Config.unzipFilesCount];
            Config.unzipFileSize = new long[Config.unzipFilesCount];
            for (int i = 0; i < unzipNode.length(); i++) {
                JSONObject obj = unzipNode.getJSONObject(i);

                CacheFile file = new CacheFile();
                file.name = obj.getString("name");
                file.path = obj.getString("path");
                // size is read as an int, so file sizes are limited to the int range even though
                // they are stored as long.
                file.size = obj.getInt("size");
                file.url = obj.getString("url");

                Config.unzipFileNames[i] = file.name;
                // The directory is the path with the name cut from its end. For example, path
                // "files/data/a.img" with name "a.img" gives "files/data/". The name must be no
                // longer than the path, or substring throws an unchecked exception that this catch
                // does not handle.
                Config.unzipFilePaths[i] = file.path.substring(0, file.path.length() - Config.unzipFileNames[i].length());
                Config.unzipFileURLs[i] = file.url;
                Config.unzipFileSize[i] = file.size;
            }
            Events.onUnzipCacheLoaded();
        } catch (JSONException e) {
            Log.i("FFFILE", "АШИБКА ЛОХ");
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * The fallback source. The download runs in doInBackground off the main thread, and
     * onPostExecute then parses on the main thread, where the view updates in parseServers are
     * allowed.
     */
    public static class GetLoadSite extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The whole config is one JSON object at a fixed URL. It holds the same keys as the
            // remote config parameters.
            return ConnectionServer.getJSON("https://launcher-cdn.example/jsons/config.json");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            List<JSONObject> jsonObjectList = new ArrayList<>();
            try {
                // Wrapping the response in brackets lets a single object parse as a one-element
                // array. For example, "{...}" becomes "[{...}]". A null result becomes "[null]",
                // and getJSONObject then throws into the outer catch.
                JSONArray jsonArray = new JSONArray(new JSONTokener("[" + result + "]"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject mainObject = jsonArray.getJSONObject(i);
                    System.out.println("Loading app: Site");
                    // Parse variables
                    Config.urlDiscord = mainObject.getString("url_discord");
                    Config.urlVK = mainObject.getString("url_vk");
                    Config.urlTelegram = mainObject.getString("url_telegram");
                    Config.urlTech = mainObject.getString("url_tech");
                    Config.urlForum = mainObject.getString("url_forum");
                    Config.sampQuery = mainObject.getString("sampQuery");
                    // These plain values are assigned one by one. A missing key throws after the
                    // earlier ones are already set and skips all four nodes.
                    Config.sizeCacheGame = (int) mainObject.getLong("gameCacheSize");

                    // Nodes
                    try {
                        // Each node is stored as a string field holding nested JSON. It is parsed
                        // exactly like the matching remote config parameter, in the same order.
                        JSONObject serversObj = new JSONObject(mainObject.getString("servers"));
                        JSONArray serversNode = serversObj.getJSONArray("servers");
                        parseServers(serversNode);

                        JSONObject gameObj = new JSONObject(mainObject.getString("game"));
                        JSONObject gameNode = gameObj.getJSONObject("game");
                        parseGameNode(gameNode);

                        JSONObject newsObj = new JSONObject(mainObject.getString("news"));
                        JSONArray newsNode = newsObj.getJSONArray("news");
                        parseNewsNode(newsNode);

                        JSONObject unzipObj = new JSONObject(mainObject.getString("unzip"));
                        JSONObject unzipNode = unzipObj.getJSONObject("unzip");
                        parseUnzipNode(unzipNode.getJSONArray("files"));
                    } catch (JSONException e) {
                        // Only the node parsing is caught here, so the link and query values set
                        // above stay in Config even when a node fails.
                        e.printStackTrace();
                        Sentry.captureException(e);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Loading app: Site ERROR check JSON");
                Sentry.captureException(e);
            }
        }
    }
}
