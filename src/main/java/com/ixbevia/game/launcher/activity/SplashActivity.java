/*
 * Runs the launcher's first screen: it asks for write-storage permission, then shows a privacy
 * panel on first run or sets Config.isStart, and loads the launcher configuration. The
 * configuration comes from Firebase Remote Config. If that fetch fails, GetLoadSite downloads a
 * JSON document over HTTP and passes it to the same four parse methods. Each parse method copies
 * JSON fields into static Config fields and arrays, then fires the matching Events callback. As a
 * GLSurfaceView.Renderer, onSurfaceCreated reads the GPU renderer name into
 * Config.graphicsRenderer, repeats the privacy setup and constructs HTTPRequests.
 */
package com.ixbevia.game.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.adapters.ServerAdapter;
import com.ixbevia.game.launcher.network.ConnectionServer;
import com.ixbevia.game.launcher.network.HTTPRequests;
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

import java.util.Formatter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends AppCompatActivity implements GLSurfaceView.Renderer {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * the storage request is handled there.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    /**
     * Panel shown when the storage permission is refused; it is looked up once in onCreate and
     * reused by the permission callback.
     */
    private ConstraintLayout mNotMemoryPermissions;

    private final FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Lets Remote Config fetch again after 10 seconds at the least; RemoteConfig applies these
     * settings before each fetch.
     */
    private final FirebaseRemoteConfigSettings mConfigSettings = new FirebaseRemoteConfigSettings.Builder()
    .setMinimumFetchIntervalInSeconds(10)
    .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A trace sample rate of 1.0 samples every transaction; debug mode adds SDK logging.
        Sentry.init(options -> {
            options.setDsn("");
            options.setTracesSampleRate(1.0);
            options.setDebug(true);
        });

        // Set before anything else because parseServers reaches the current screen's views through
        // Config.currentContext.
        Config.currentContext = this;
        mNotMemoryPermissions = findViewById(R.id.brp_launcher_not_memory_permissions);

        // Without the permission, the privacy setup and config loading wait for
        // onRequestPermissionsResult; with it, they run at once below.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

        }
        else {

            LinearLayout privacy = findViewById(R.id.brp_launcher_privacy);
            Button privacyOk = privacy.findViewById(R.id.brp_launcher_privacy_ok);
            Button privacyDecline = privacy.findViewById(R.id.brp_launcher_privacy_decline);
            TextView privacyLink = privacy.findViewById(R.id.brp_launcher_privacy_link);
            Animation btnClick = AnimationUtils.loadAnimation(this, R.anim.btn_click);
            SharedPreferences sPref = this.getSharedPreferences("PREFERENCE", Activity.MODE_PRIVATE);
            // The key defaults to true, so a fresh install with no stored value shows the panel;
            // after acceptance the flag is false and later launches set Config.isStart instead.
            if(sPref.getBoolean("isFirstRun", true)){
                runOnUiThread(() -> Utils.ShowView(privacy, true));
            }
            else{
                Config.isStart = true;
            }

            privacyOk.setOnClickListener(view -> {
                view.startAnimation(btnClick);
                // The flag is saved before the switch to PreLoadActivity so the next launch skips
                // the panel; apply writes in the background.
                sPref.edit().putBoolean("isFirstRun", false).apply();
                runOnUiThread(() -> Utils.changeActivity(new PreLoadActivity()));
            });

            // Declining closes the screen without saving the flag, so the panel appears again on
            // the next launch.
            privacyDecline.setOnClickListener(view -> finish());

            privacyLink.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://launcher.example/politika.pdf"))));

            // Config loading starts whether or not the privacy panel has been answered yet.
            RemoteConfig();
        }
    }

    /**
     * Applies the fetch settings and the XML defaults, then fetches and activates; keys absent
     * from the fetched config resolve to those defaults. Values are read in the completion
     * listener, and the HTTP fallback is started from the failure listener.
     */
    private void RemoteConfig(){
        mRemoteConfig.setConfigSettingsAsync(mConfigSettings);
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    if (task.isSuccessful()) {
                        System.out.println("Loading app: Firebase");
                        // True when the fetch activated new values, false when the active values
                        // were already current; the reads below run in both cases.
                        boolean updated = task.getResult();
                        Log.d("HttpRequest", "Config params updated: " + updated);
                        Config.urlDiscord = mRemoteConfig.getString("url_discord");
                        Config.urlVK = mRemoteConfig.getString("url_vk");
                        Config.urlTelegram = mRemoteConfig.getString("url_telegram");
                        Config.urlTech = mRemoteConfig.getString("url_tech");
                        Config.urlForum = mRemoteConfig.getString("url_forum");
                        // The long from Remote Config is cast to int, so values above
                        // Integer.MAX_VALUE wrap.
                        Config.sizeCacheGame = (int) mRemoteConfig.getLong("gameCacheSize");

                        Config.sampQuery = mRemoteConfig.getString("sampQuery");

                        // Parsed in order: servers, game, news, unzip. Each parse method catches
                        // its own JSONException, so this catch fires only when a node string is
                        // not valid JSON or lacks its inner key. That stops the later nodes; for
                        // example, a bad "news" string leaves servers and game applied and unzip
                        // unparsed.
                        try {

                            JSONObject serversObject = new JSONObject(mRemoteConfig.getString("servers"));
                            parseServers(serversObject.getJSONArray("servers"));

                            // The game node is read from the "gameTest" key here, while the site
                            // fallback reads it from "game".
                            JSONObject gameNodeObject = new JSONObject(mRemoteConfig.getString("gameTest"));
                            parseGameNode(gameNodeObject.getJSONObject("game"));

                            JSONObject newsNodeObject = new JSONObject(mRemoteConfig.getString("news"));
                            parseNewsNode(newsNodeObject.getJSONArray("news"));

                            JSONObject unzipNodeObject = new JSONObject(mRemoteConfig.getString("unzip"));
                            parseUnzipNode(unzipNodeObject.getJSONObject("unzip").getJSONArray("files"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Sentry.captureException(e);
                        }

                    } else {
                        // A failed task has no result to read. The site fallback starts only from
                        // the failure listener.
                        Log.d(
                                "HttpRequest",
                                String.format(
                                        "Config params updated: %s, error: %s",
                                        false,
                                        task.getException()
                                )
                        );
                    }
                } catch (Exception e) {
                    // errors while reading the fetch result are ignored
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Logs the error, starts the HTTP fallback and reports the exception to Sentry.
                Log.i("HttpRequest", "" + e);
                new GetLoadSite().execute();
                Sentry.captureException(e);
            }
        });
    }

    /**
     * Handles only the storage request. An empty result array, as when the dialog is cancelled,
     * counts as a refusal and shows the permission panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The same privacy and config setup as the granted branch of onCreate.
                LinearLayout privacy = findViewById(R.id.brp_launcher_privacy);
                Button privacyOk = privacy.findViewById(R.id.brp_launcher_privacy_ok);
                Button privacyDecline = privacy.findViewById(R.id.brp_launcher_privacy_decline);
                TextView privacyLink = privacy.findViewById(R.id.brp_launcher_privacy_link);
                Animation btnClick = AnimationUtils.loadAnimation(this, R.anim.btn_click);
                SharedPreferences sPref = this.getSharedPreferences("PREFERENCE", Activity.MODE_PRIVATE);
                if(sPref.getBoolean("isFirstRun", true)){
                    runOnUiThread(() -> Utils.ShowView(privacy, true));
                }
                else{
                    Config.isStart = true;
                }

                privacyOk.setOnClickListener(view -> {
                    view.startAnimation(btnClick);
                    sPref.edit().putBoolean("isFirstRun", false).apply();
                    runOnUiThread(() -> Utils.changeActivity(new PreLoadActivity()));
                });

                privacyDecline.setOnClickListener(view -> finish());

                privacyLink.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://launcher.example/politika.pdf"))));

                RemoteConfig();
            }
            else {
                Utils.ShowView(mNotMemoryPermissions, true);
            }
        }
    }

    /**
     * When online, adds a 1×1 pixel GLSurfaceView with this activity as renderer, so
     * onSurfaceCreated runs and reads the GPU name without a visible surface. Offline, it shows
     * the no-internet panel.
     */
    private void initGL() {

        ConstraintLayout notInternetConnection = findViewById(R.id.brp_launcher_not_internet);

        if (Utils.isOnline()) {
            ConstraintLayout root = findViewById(R.id.root);
            GLSurfaceView glSurfaceView = new GLSurfaceView(this);
            glSurfaceView.setRenderer(this);
            glSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
            root.addView(glSurfaceView);
        }
        else {
            Utils.ShowView(notInternetConnection, true);
        }
    }

    /**
     * Runs on the GLSurfaceView's rendering thread once the GL context exists, which is what makes
     * glGetString usable here.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {

        LinearLayout privacy = findViewById(R.id.brp_launcher_privacy);
        Button privacyOk = privacy.findViewById(R.id.brp_launcher_privacy_ok);
        Button privacyDecline = privacy.findViewById(R.id.brp_launcher_privacy_decline);
        TextView privacyLink = privacy.findViewById(R.id.brp_launcher_privacy_link);
        Animation btnClick = AnimationUtils.loadAnimation(this, R.anim.btn_click);

        gl.glClearColor(0.5f, 0.5f, 0.5f, 1f);

        // Lower-casing and removing whitespace make the matches below tolerant of formatting; for
        // example, "Mali-G76 MP10" becomes "mali-g76mp10" and maps to "mali".
        String graphicsRenderer = gl.glGetString(GL10.GL_RENDERER).toLowerCase().replaceAll("\\s+", "");
        // Tegra GPUs are put in the "adreno" group.
        if (graphicsRenderer.contains("adreno") || graphicsRenderer.contains("tegra")) {
            Config.graphicsRenderer = "adreno";
        } else if (graphicsRenderer.contains("mali")) {
            Config.graphicsRenderer = "mali";
        } else if (graphicsRenderer.contains("powervr")) {
            Config.graphicsRenderer = "powervr";
        } else {
            // An unrecognised renderer leaves Config.graphicsRenderer unchanged and shows a long
            // toast carrying error number 2.
            Formatter formatter = new Formatter();
            formatter.format("Произошла ошибка #%d.\nПерезапустите лаунчер!", 2);
            Toast.makeText(getApplicationContext(), formatter.toString(), Toast.LENGTH_LONG).show();
        }

        // The same first-run check and button wiring as in onCreate, repeated here after the GPU
        // is identified.
        SharedPreferences sPref = this.getSharedPreferences("PREFERENCE", Activity.MODE_PRIVATE);
        if(sPref.getBoolean("isFirstRun", true)){
            runOnUiThread(() -> Utils.ShowView(privacy, true));
        }
        else{
            Config.isStart = true;
        }

        privacyOk.setOnClickListener(view -> {
            view.startAnimation(btnClick);
            sPref.edit().putBoolean("isFirstRun", false).apply();
            runOnUiThread(() -> Utils.changeActivity(new PreLoadActivity()));
        });

        privacyDecline.setOnClickListener(view -> finish());

        privacyLink.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://launcher.example/politika.pdf"))));

        new HTTPRequests();
    }

    /**
     * The surface stays 1×1, so nothing depends on its size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears each frame to the grey set in onSurfaceCreated.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Super is not called, so the back button leaves the splash screen open and only logs.
     */
    @Override
    public void onBackPressed() {
        Log.i ("SplashActivity", "onBackPressed");
    }

    /**
     * Every field is read before any Config field is written, so a missing or mistyped key throws
     * before Config changes. In that case Config keeps its earlier values and onGameConfigLoaded
     * does not fire.
     */
    void parseGameNode(JSONObject gameNode) {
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
     * All story arrays are replaced and storyCount is set before the loop, and story i fills index
     * i. If story 1 of 3 lacks "link", the throw comes before its assignments, so index 0 is
     * filled, indexes 1 and 2 stay null, storyCount is still 3 and onNewsConfigLoaded is not
     * called.
     */
    void parseNewsNode(JSONArray storyArray) {
        try {
            Config.storyCount = storyArray.length();
            Config.storyBitmap = new Bitmap[storyArray.length()];
            Config.storyTitle = new String[storyArray.length()];
            Config.storyDescription = new String[storyArray.length()];
            Config.storyButton = new String[storyArray.length()];
            Config.storyLink = new String[storyArray.length()];

            for (int i = 0; i < storyArray.length(); i++) {
                JSONObject newsNode = storyArray.getJSONObject(i);
                News news = new News();

                news.button = newsNode.getString("button");
                news.description = newsNode.getString("description");
                news.image_url = newsNode.getString("image_url");
                news.link = newsNode.getString("link");
                news.title = newsNode.getString("title");

                Config.storyTitle[i] = news.title;
                Config.storyDescription[i] = news.description;
                Config.storyButton[i] = news.button;
                Config.storyLink[i] = news.link;

                // Starts the image load for story i with its index, so the result can be matched
                // to the same array slot.
                new Utils.LoadNewsImage(i).execute(news.image_url);


            }
            // Fires after the loop has started a load for every story; it does not wait for those
            // loads.
            Events.onNewsConfigLoaded();
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Builds parallel server arrays indexed by position in the JSON array. After each entry is
     * stored, it notifies the server list on the current screen that row i changed. A
     * JSONException mid-array leaves later slots null and skips onServerConfigLoaded.
     */
    void parseServers(JSONArray serversArray) {
        try {
            Config.serverNames = new String[serversArray.length()];
            Config.serverOnline = new Integer[serversArray.length()];
            Config.doubleExp = new Boolean[serversArray.length()];
            Config.update = new Boolean[serversArray.length()];
            Config.shipping = new Boolean[serversArray.length()];

            for (int i = 0; i < serversArray.length(); i++) {
                JSONObject serverObject = serversArray.getJSONObject(i);
                Server server = new Server();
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

                // Null when the current screen's layout has no rvServers; the notification is then
                // skipped.
                RecyclerView listServers = Config.currentContext.findViewById(R.id.rvServers);
                if (listServers != null) {
                    ServerAdapter serverAdapter = (ServerAdapter) listServers.getAdapter();
                    if (serverAdapter != null) {
                        serverAdapter.notifyItemChanged(i);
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
     * Fills the unzip arrays, one slot per file, then fires onUnzipCacheLoaded. As in the other
     * parsers, a JSONException leaves later slots empty and the event unfired.
     */
    void parseUnzipNode(JSONArray unzipArray) {
        try {
            Config.unzipFilesCount = unzipArray.length();
            Config.unzipFileNames = new String[Config.unzipFilesCount];
            Config.unzipFilePaths = new String[Config.unzipFilesCount];
            Config.unzipFileURLs = new String[Config.unzipFilesCount];
            Config.unzipFileSize = new long[Config.unzipFilesCount];

            for (int i = 0; i < unzipArray.length(); i++) {
                JSONObject cacheObject = unzipArray.getJSONObject(i);
                CacheFile cacheFile = new CacheFile();
                cacheFile.name = cacheObject.getString("name");
                cacheFile.path = cacheObject.getString("path");
                cacheFile.size = cacheObject.getInt("size");
                cacheFile.url = cacheObject.getString("url");

                Config.unzipFileNames[i] = cacheFile.name;
                // Cuts the file name's length off the end of the path to leave the directory. For
                // example, path "data/files/a.zip" with name "a.zip" gives "data/files/". Only the
                // name's length is used, so the name is assumed to end the path.
                Config.unzipFilePaths[i] = cacheFile.path.substring(0, cacheFile.path.length() - Config.unzipFileNames[i].length());
                Config.unzipFileURLs[i] = cacheFile.url;
                // The size is read with getInt, so it must fit in an int even though it is stored
                // as a long.
                Config.unzipFileSize[i] = cacheFile.size;
            }
            Events.onUnzipCacheLoaded();
        } catch (JSONException e) {
            Log.i("FFFILE", "АШИБКА ЛОХ");
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    //  Если не удается подключиться к RemoteConfig
    public class GetLoadSite extends AsyncTask<String, Void, String>{

        /**
         * Runs the blocking download on AsyncTask's background thread; onPostExecute then receives
         * the body on the UI thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            return ConnectionServer.getJSON("https://cdn.launcher.example/jsons/config.json");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            // ConnectionServer returns "errorSITE" when the download fails; a null message also
            // lands outside this branch, because the constant is the receiver of equals.
            if("errorSITE".equals(message))
            {
                ConstraintLayout notInternetConnection = findViewById(R.id.brp_launcher_not_internet);
                Utils.ShowView(notInternetConnection, true);
                return;
            }

            System.out.println("Ivan " + message);

            try {

                // Wraps the body in brackets so one top-level object becomes a one-element array:
                // "{...}" gives "[{...}]" and one pass of the loop. A body of comma-separated
                // objects is handled one object per pass.
                JSONArray jsonArray = new JSONArray(new JSONTokener("[" + message + "]"));
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jo = jsonArray.getJSONObject(i);

                    System.out.println("Loading app: Site");
                    Config.urlDiscord = jo.getString("url_discord");
                    Config.urlVK = jo.getString("url_vk");
                    Config.urlTelegram = jo.getString("url_telegram");
                    Config.urlTech = jo.getString("url_tech");
                    Config.urlForum = jo.getString("url_forum");
                    Config.sampQuery = jo.getString("sampQuery");
                    // The flat fields are read with get calls that throw on a missing key, which
                    // sends control to the outer catch before any node is parsed.
                    Config.sizeCacheGame = (int) jo.getLong("gameCacheSize");

                    // Each node is read as a string and parsed again, matching the Remote Config
                    // path. An error here is only logged and reported, and the no-internet panel
                    // stays hidden.
                    try {

                        JSONObject serversObject = new JSONObject(jo.getString("servers"));
                        parseServers(serversObject.getJSONArray("servers"));

                        JSONObject gameNodeObject = new JSONObject(jo.getString("game"));
                        parseGameNode(gameNodeObject.getJSONObject("game"));

                        JSONObject newsNodeObject = new JSONObject(jo.getString("news"));
                        parseNewsNode(newsNodeObject.getJSONArray("news"));

                        JSONObject unzipNodeObject = new JSONObject(jo.getString("unzip"));
                        parseUnzipNode(unzipNodeObject.getJSONObject("unzip").getJSONArray("files"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Sentry.captureException(e);
                    }
                }

            } catch (JSONException e) {
                // Reached only for an unparsable body or a missing flat field. It replaces the
                // panel heading with a message about missing configuration access, then shows the
                // panel.
                e.printStackTrace();
                System.out.println("Loading app: Site ERROR check JSON");
                Sentry.captureException(e);
                TextView textViewHeading = findViewById(R.id.textView3);
                textViewHeading.setText("Отсутствует доступ к конфигурации\nОбратитесь в техническую поддержку");
                ConstraintLayout notInternetConnection = findViewById(R.id.brp_launcher_not_internet);
                Utils.ShowView(notInternetConnection, true);
            }

        }

    }
}
