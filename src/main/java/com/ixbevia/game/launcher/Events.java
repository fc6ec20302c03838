/*
 * Tracks which remote configs have loaded and reacts to finished downloads. Static flags record
 * each config load, and the unzip-config callback moves to MainActivity once the game and server
 * configs are also in and the launcher is starting. onDownloadComplete dispatches on the file name
 * and extension. settings.ini is merged so the saved nickname survives, the last game volume or a
 * .7z archive is extracted and its version stored in preferences, and an APK is offered for
 * install.
 */
package com.ixbevia.game.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ixbevia.game.launcher.activity.LoadActivity;
import com.ixbevia.game.launcher.activity.MainActivity;
import com.ixbevia.game.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Formatter;

import org.ini4j.Ini;

public class Events {
    // bools
    private static Boolean gameConfigLoaded = false;
    private static Boolean serverConfigLoaded = false;
    private static Boolean unzipCacheConfigLoaded = false;
    private static Boolean newsConfigLoaded = false;

    public static void onServerConfigLoaded() {
        Log.i("BR-RP", "-- server_config.json loaded!");
        serverConfigLoaded = true;
    }

    public static void onGameConfigLoaded() {
        Log.i("BR-RP", "-- game_config.json loaded!");
        gameConfigLoaded = true;
    }

    /**
     * Only this callback checks the other flags. If the game or server config arrives after it, no
     * activity change happens here.
     */
    public static void onUnzipCacheLoaded() {
        Log.i("BR-RP", "-- unzip loaded!");
        unzipCacheConfigLoaded = true;

        if (isGameConfigLoaded() && isServerConfigLoaded()) {
            if (Config.isStart) {
                // The switch is posted to the UI thread of Config.currentContext.
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
            }
        }
    }

    public static void onNewsConfigLoaded() {
        Log.i("BR-RP", "-- news_config.json loaded!");
        newsConfigLoaded = true;
    }

    public static void onDownloadComplete(String path, String fileName) {
        // The extension is the text after the last dot: "game.7z.003" gives "003", and "samp.7z"
        // gives "7z".
        String[] split = fileName.split("\\.");
        String extension = split[split.length - 1];

        // settings.ini is handled first and returns, so it never reaches the extension checks.
        if (fileName.equals("settings.ini")) {
            try {
                String filePath = Config.currentContext.getExternalFilesDir(null).getAbsolutePath() + "/SAMP/";
                Ini filePathIni = new Ini(new File(filePath + fileName));
                // Reads the nickname from the copy already in the external files SAMP folder. The
                // nickname is written into the downloaded file before that file overwrites the old
                // copy, which keeps the user's name.
                String nickName = filePathIni.get("client", "name");

                Ini ini = new Ini(new File(path + "/" + fileName));
                ini.put("client", "name", nickName);
                ini.store();

                Utils.copyFile(new File(path + "/" + fileName), new File(filePath + fileName));

                Config.currentContext.startActivity(new Intent(Config.currentContext, MainActivity.class));
                Config.currentContext.finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(Config.currentContext, "Не удалось сохранить файл настроек SAMP/settings.ini.", Toast.LENGTH_LONG).show();
                // On a read or write failure an error toast is shown and the launcher still
                // returns to MainActivity.
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
            }

            return;
        }

        SharedPreferences sharedPreferences = Config.currentContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

        DecimalFormat volumeNumber = new DecimalFormat("000");
        // The final volume is detected by formatting the count as three digits, e.g. a count of 3
        // matches "003". Extraction then starts from the first volume, and gameVersion is saved as
        // soon as execute returns.
        if (extension.equals(volumeNumber.format(Config.gameCacheURLFilesCount))) {
            new Utils.Un7z().execute(path, "game.7z.001", Environment.getExternalStorageDirectory() + "/Android/data/com.ixbevia.game/files");
            sharedPreferences.edit().putInt("gameVersion", Config.gameVersion).apply();
        } else if (extension.equals("apk")) {
            Config.pathInstall = path;
            Config.fileNameInstall = fileName;
            // The install button stays visible after the installer is launched, so the user can
            // reopen it with the saved path.
            LoadActivity.showInstallButton();
            Utils.installPackageAPK(new Formatter().format("%s/%s", path, fileName).toString());
        } else if (extension.equals("7z")) {
            new Utils.Un7z().execute(path, fileName, Environment.getExternalStorageDirectory() + "/Android/data/com.ixbevia.game/files");
            // Only samp.7z records a version. Other .7z archives are extracted without a
            // preference update.
            if (fileName.equals("samp.7z"))
                sharedPreferences.edit().putInt("sampVersion", Config.sampVersion).apply();
        }
    }

    // getters
    public static Boolean isGameConfigLoaded() {
        return gameConfigLoaded;
    }

    public static Boolean isServerConfigLoaded() {
        return serverConfigLoaded;
    }

    public static Boolean isUnzipCacheConfigLoaded() {
        return unzipCacheConfigLoaded;
    }

    public static Boolean isNewsConfigLoaded() {
        return newsConfigLoaded;
    }
}
