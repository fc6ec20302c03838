/*
 * Runs the launcher's home screen and decides, when it is created, whether the player may stay on
 * it. onCreate registers the activity as Config.currentContext, wires the buttons and fills the
 * news and server lists. It then checks, in order, for a launcher update, the size of the external
 * files folder, and the stored game and samp versions against Config. Any of these checks can set
 * Config.loadType and hand off to LoadActivity or PreLoadActivity. The Play button reads the
 * nickname from SAMP/settings.ini and may route to a cache update; otherwise it ends in
 * requestAudioPermissions, which starts GTASA once the microphone is allowed.
 */
package com.ixbevia.game.launcher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixbevia.game.BuildConfig;
import com.ixbevia.game.GTASA;
import com.ixbevia.game.R;
import com.ixbevia.game.custom.util.CustomRecyclerView;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.adapters.NewsAdapter;
import com.ixbevia.game.launcher.adapters.ServerAdapter;
import com.ixbevia.game.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.ini4j.Ini;

public class MainActivity extends AppCompatActivity {

    // Boolean Checks
    private boolean mCheckUpdateState = false;

    // Constants
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set main context
        Config.currentContext = this;

        // Variable's
        Button settingsBtn = findViewById(R.id.brp_launcher_settings_btn);
        Button playBtn = findViewById(R.id.brp_launcher_play);
        TextView donateBtn = findViewById(R.id.brp_launcher_donate);
        CustomRecyclerView news = findViewById(R.id.rvNews);
        CustomRecyclerView servers = findViewById(R.id.rvServers);

        // The settings screen is opened through Utils.changeActivity, as the other launcher
        // screens in this file are, instead of startActivity.
        settingsBtn.setOnClickListener(v -> runOnUiThread(() -> Utils.changeActivity(new SettingsActivity())));
        donateBtn.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://launcher.example/donate"))));
        // Play stops at the first check that fails: missing name, name without an underscore, then
        // the optional file check. The first two failures only show a toast.
        playBtn.setOnClickListener(view -> {

            try {
                // The file is read again on every press, so a name saved in SettingsActivity is
                // seen at once. A missing or unreadable file throws IOException and lands in the
                // catch below.
                final Ini settingsFile = new Ini(new File(Config.currentContext.getExternalFilesDir(null).getAbsolutePath() + "/SAMP/settings.ini"));
                final String nickName = settingsFile.get("client", "name");

                // The empty check runs before the underscore check so that a blank or missing name
                // gets its own message.
                if (nickName == null || nickName.equals("")) {
                    Toast.makeText(Config.currentContext, "Для входа в игру требуется ввести ник-нейм в настройках!", Toast.LENGTH_LONG).show();
                }

                // Checks nick name
                else if (!nickName.contains("_")) {
                    // For example "John_Smith" passes, while "JohnSmith" stops here with a toast.
                    Toast.makeText(this, "Ник-нейм должен содержать символ \"_\"", Toast.LENGTH_LONG).show();
                }

                // Checks files
                else if (Config.currentContext.getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("checkFiles", true)) {

                    // Finds update files
                    if (Utils.findUpdateFiles()) {

                        // If update enabled
                        if (Config.enableUpdate) {

                            // Load cache update
                            Config.loadType = Config.eLoadType.CACHE_UPDATE_FROM_MAIN;
                            // Reached only when checkFiles is true (also when the key was never
                            // written), Utils.findUpdateFiles reports files and
                            // Config.enableUpdate is set. Every other combination falls through to
                            // requestAudioPermissions.
                            Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));

                        } else requestAudioPermissions();

                    } else requestAudioPermissions();

                } else requestAudioPermissions();

            } catch (IOException e) {
                e.printStackTrace();
                // Play goes no further after this toast, so the game is not started without a
                // readable settings file.
                Toast.makeText(Config.currentContext, "Не удалось прочитать файл настроек SAMP/settings.ini.", Toast.LENGTH_LONG).show();
            }

        });

        // Launcher content
        news.setAdapter(new NewsAdapter());
        servers.setAdapter(new ServerAdapter());

        // CheckLauncherUpdate
        if (checkLauncherUpdate()) return;
        // Reached only when no launcher update was queued, because onCreate returns right after
        // one so these checks cannot open a second screen.
        File filesDir = new File(Config.currentContext.getExternalFilesDir(null).getAbsolutePath());
        mCheckUpdateState = false;
        // FileUtils.ONE_MB is one MiB, so Config.sizeCacheGame is compared in MiB; 3 GiB of files
        // gives 3072. Anything below the threshold wipes the files folder and opens the initial
        // download.
        if (Utils.getFileSize(filesDir) / FileUtils.ONE_MB < Config.sizeCacheGame) {
            Utils.delete(filesDir);
            runOnUiThread(() -> Utils.changeActivity(new PreLoadActivity()));
        } else if (Events.isGameConfigLoaded()) {
            // The version checks run only when Events.isGameConfigLoaded is true; otherwise the
            // screen stays as it is.
            final SharedPreferences preferences = Config.currentContext.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            // A missing gameVersion reads as Config.gameVersion and so matches. With a stored 3
            // and a Config value of 4, the files are wiped and LoadActivity opens for a full GAME
            // download with updateGame set.
            if (preferences.getInt("gameVersion", Config.gameVersion) != Config.gameVersion) {
                Utils.delete(filesDir);
                Config.isCheckMemoryOnUpdate = false;
                Config.loadType = Config.eLoadType.GAME;
                Config.updateGame = true;
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
                return;
            } else if (preferences.getInt("sampVersion", 0) != Config.sampVersion) {
                // A missing sampVersion reads as 0. A mismatch queues the samp.7z download, which
                // stores sampVersion and opens this screen again.
                Config.loadType = Config.eLoadType.SAMP;
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
                return;
            }
            // Both versions matched here, so these writes only store something new when a key was
            // absent and its default let the check pass.
            preferences.edit().putInt("gameVersion", Config.gameVersion).apply();
            preferences.edit().putInt("sampVersion", Config.sampVersion).apply();
        }
    }

    /**
     * Starts the game when RECORD_AUDIO is already granted. Otherwise it asks for the permission,
     * through an explaining dialog first when Android says a rationale should be shown, and does
     * not start the game in that call.
     */
    private void requestAudioPermissions() {

        // Microphone permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Разрешение доступа к микрофону");
                builder.setMessage("У вас отсутствует разрешение на доступ, " +
                        "разрешите доступ нажав на кнопку ниже.\n\n" +
                        "В ином случае без этого разрешения возможны вылеты игры.");

                // The dialog's only button sends the same system request with code
                // MY_PERMISSIONS_RECORD_AUDIO; there is no negative button.
                builder.setPositiveButton("Перейти к настройкам", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                MY_PERMISSIONS_RECORD_AUDIO);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else {

            // If Permission are ok
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // finish removes the launcher from the back stack, so leaving the game does not
                // return to this screen.
                startActivity(new Intent(Config.currentContext, GTASA.class));
                finish();
            }
        }
    }

    /*
    ** Launcher
     */
    private boolean checkLauncherUpdate() {
        // With no launcher URL configured, the update check is skipped and returns false.
        if (Config.launcherURL == null) return false;
        // Already on the launcher version this build carries
        if (Config.launcherVersion == BuildConfig.VERSION_CODE) return false;

        // Any other version, for example 12 against a build code of 11, queues a CLIENT load in
        // LoadActivity and returns true so onCreate stops.
        Config.updateGame = true;
        Config.loadType = Config.eLoadType.CLIENT;
        Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("TTTTTEST", "onDestroy main");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TTTTTEST", "onDestroy main");
    }

    /**
     * Only logs and does not call super, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
        Log.i("MainActivity", "onBackPressed");
    }
}
