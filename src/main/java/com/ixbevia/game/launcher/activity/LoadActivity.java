/*
 * Screen that downloads files with PRDownloader according to Config.loadType and shows title,
 * percentage, byte counts and a progress bar. There are three modes. A full game download fetches
 * numbered volumes one after another. An update walks the queue in Config.unzipFileIDs. The
 * launcher APK, samp.7z or settings.ini is fetched as a single file. mDownloadState decides how
 * each completion continues: the next volume, the next queue entry, Events.onDownloadComplete, or
 * a return to MainActivity or GTASA.
 */
package com.ixbevia.game.launcher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbevia.game.GTASA;
import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.utils.Utils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;

public class LoadActivity extends AppCompatActivity {
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private TextView mProgressText;
    private TextView mProgressText2;
    private TextView mNotMemoryText;
    private LinearLayout mNotMemory;
    /**
     * Controls both the numbering in the progress title and what the completion callback does
     * next.
     */
    private DOWNLOAD_STATES mDownloadState = DOWNLOAD_STATES.NULL;
    /**
     * Volume names built by downloadCache, indexed by Config.downloadPosition.
     */
    private ArrayList<String> mCacheFileNames;
    private String mCachePath;
    /**
     * Static so that showInstallButton, called from Events, can reach it without an instance.
     */
    public static Button btn_launcher_install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        // Keeps the screen on so long downloads are not interrupted by the device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set before anything else because Events, Utils and the callbacks below all act through
        // Config.currentContext.
        Config.currentContext = LoadActivity.this;
        if (Config.updateGame) {
            Toast.makeText(getApplicationContext(), "Выполняется обновление игры", Toast.LENGTH_SHORT).show();
        }

        btn_launcher_install = Config.currentContext.findViewById(R.id.btn_launcher_install);
        btn_launcher_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.installPackageAPK(new Formatter().format("%s/%s", Config.pathInstall, Config.fileNameInstall).toString());
            }
        });

        mNotMemory = findViewById(R.id.brp_launcher_not_memory);
        mNotMemoryText = findViewById(R.id.brp_launcher_not_memory_text);
        mTitle = findViewById(R.id.brp_launcher_load_progress_titile);
        mProgressText = findViewById(R.id.brp_launcher_load_progress_text);
        mProgressText2 = findViewById(R.id.brp_launcher_load_progress_text_2);
        mProgressBar = findViewById(R.id.brp_launcher_load_progress_bar);
        mCachePath = getExternalCacheDir().getAbsolutePath();
        mCacheFileNames = new ArrayList<>();
        // Default mode. downloadCache and updateCache override it before their first download.
        mDownloadState = DOWNLOAD_STATES.DOWNLOAD_OTHER;

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);

        // Load types without a branch here start no download.
        switch (Config.loadType) {
            case CLIENT:
                downloadLauncher();
                break;
            case GAME:
                downloadCache();
                break;
            case SAMP:
                downloadSamp();
                break;
            case CACHE_UPDATE_FROM_MAIN:
                updateCache();
                break;
            case SETTINGS_FILE:
                downloadSettingsFile();
                break;
        }
    }

    /**
     * After Utils.findUpdateFiles runs, the queued names are logged. The state is set before the
     * first download so each completion is routed to downloadNextFile.
     */
    public void updateCache() {
        Utils.findUpdateFiles();
        Config.downloadPosition = 0;

        for (int i = 0; i < Config.unzipFileIDs.size(); i++)
            Log.i("DOWNLOAD", Config.unzipFileNames[Config.unzipFileIDs.get(i)]);
        mDownloadState = DOWNLOAD_STATES.UPDATE_CACHE;
        downloadCacheFile();
    }

    /**
     * Looks the button up through Config.currentContext, so it only finds it while this activity
     * is the current context.
     */
    public static void showInstallButton() {
        btn_launcher_install = Config.currentContext.findViewById(R.id.btn_launcher_install);
        btn_launcher_install.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the head of the queue into external storage plus that entry's path. The entry is
     * removed only when its download completes. An empty queue means the update is finished.
     */
    private void downloadCacheFile() {
        if (Config.unzipFileIDs.size() == 0) {
            SharedPreferences sharedPreferences = Config.currentContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
            // remember where the update was started from before resetting the load type
            Config.eLoadType finishedLoadType = Config.loadType;
            Config.loadType = Config.eLoadType.NONE;
            Config.downloadPosition = 0;
            // The new game version is recorded only once every queued file has downloaded.
            sharedPreferences.edit().putInt("gameVersion", Config.gameVersion).apply();
            mDownloadState = DOWNLOAD_STATES.DOWNLOAD_OTHER;
            // An update started from the main screen goes straight into GTASA. Any other origin
            // returns to MainActivity.
            if (finishedLoadType == Config.eLoadType.CACHE_UPDATE_FROM_MAIN) {
                startActivity(new Intent(Config.currentContext, GTASA.class));
                Config.currentContext.finish();
            }
            else {
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
            }
        }
        else {
            int index = Config.unzipFileIDs.get(0);
            final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Config.unzipFilePaths[index];
            startDownload(Config.unzipFileURLs[index], Config.unzipFileNames[index], dirPath);
        }
    }

    /**
     * The empty check keeps remove(0) from failing when the queue is already drained.
     * downloadCacheFile then finishes the update.
     */
    public void downloadNextFile() {
        if (Config.unzipFileIDs.size() > 0) {
            Config.unzipFileIDs.remove(0);
            Config.downloadPosition++;
        }
        downloadCacheFile();
    }

    public void downloadCache() {

        mDownloadState = DOWNLOAD_STATES.DOWNLOAD_CACHE;
        mCacheFileNames.clear();
        Config.downloadPosition = 0;

        // The game files folder is deleted first, so a full download always starts from empty.
        Utils.delete(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.ixbevia.game/files"));

        // Skipped once isCheckMemoryOnUpdate is true. The check below still runs and needs
        // strictly more space, so exactly 1500 MB free against 1500 required fails there.
        if (!Config.isCheckMemoryOnUpdate && Utils.megabytesAvailable() < Config.spaceAvailable) {
            mNotMemoryText.setText("Не достаточно памяти на устройстве!\n" + "Требуется " + (Config.spaceAvailable * 0.001) + "GB");
            Utils.ShowView(mNotMemory, true);
            return;
        }

        // A count of 3 gives game.7z.001, game.7z.002 and game.7z.003.
        for (int i = 1; i <= Config.gameCacheURLFilesCount; ++i) {
            DecimalFormat volumeNumber = new DecimalFormat("000");
            mCacheFileNames.add(new Formatter().format("game.7z.%s", volumeNumber.format(i)).toString());
        }

        if (Utils.megabytesAvailable() > Config.spaceAvailable)
            startDownload(Config.gameCacheURL + mCacheFileNames.get(Config.downloadPosition), mCacheFileNames.get(Config.downloadPosition), mCachePath);
        else {
            mNotMemoryText.setText("Не достаточно памяти на устройстве!\n" + "Требуется " + (Config.spaceAvailable * 0.001) + "GB");
            Utils.ShowView(mNotMemory, true);
        }

        // Set even when the space check failed, so a later call skips the first check.
        Config.isCheckMemoryOnUpdate = true;
    }

    public void downloadSamp() {
        startDownload(Config.gameCacheURL + "samp.7z", "samp.7z", mCachePath);
    }

    public void downloadLauncher() {
        startDownload(Config.launcherURL, "launcher.apk", mCachePath);
    }

    public void downloadSettingsFile() {
        startDownload(Config.settingsFileURL, "settings.ini", mCachePath);
    }

    /**
     * @param fileURL      - url файла
     * @param fileName     - имя файла
     * @param outputFolder - папка для сохранения
     */
    private void startDownload(String fileURL, String fileName, String outputFolder) {
        String finalTitle = new Formatter().format("Загрузка %s...", fileName).toString();

        if (mDownloadState == DOWNLOAD_STATES.DOWNLOAD_CACHE) {
            finalTitle = new Formatter().format("%s (%d/%d)", finalTitle, (Config.downloadPosition + 1), Config.gameCacheURLFilesCount).toString();

        }
        else if (mDownloadState == DOWNLOAD_STATES.UPDATE_CACHE) {
            finalTitle = new Formatter().format("%s (%d/%d)", finalTitle, (Config.downloadPosition + 1), Config.unzipFileIDsSize + 1).toString();
        }

        // finalTitle is reassigned above and so cannot be captured by the lambda. This copy is
        // effectively final.
        String finalTitle1 = finalTitle;

        PRDownloader.download(fileURL, outputFolder, fileName).build()
                .setOnStartOrResumeListener(() -> {
                    mTitle.setText(finalTitle1);
                })
                .setOnProgressListener(progress -> {
                    // For example, 25 MB of 100 MB gives 25.0, which sets the bar to 25.
                    float progressPercent = ((float) progress.currentBytes / progress.totalBytes) * 100;
                    mProgressText.setText(new Formatter().format("%.1f%s", progressPercent, "%").toString());
                    mProgressText2.setText(new Formatter().format("%s из %s", Utils.bytesIntoHumanReadable(progress.currentBytes), Utils.bytesIntoHumanReadable(progress.totalBytes)).toString());
                    mProgressBar.setProgress((int) progressPercent);
                }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.i("DOWNLOAD", "complete " + fileName);
                // Each finished volume starts the next one. Only the last volume reaches Events,
                // so extraction starts after every volume is present.
                if (mDownloadState == DOWNLOAD_STATES.DOWNLOAD_CACHE) {
                    Config.downloadPosition++;

                    // equals compares the Integer values. The == operator would compare references
                    // and can fail for counts outside the small-integer cache.
                    if (Config.downloadPosition.equals(Config.gameCacheURLFilesCount)) {
                        Events.onDownloadComplete(outputFolder, fileName);
                    }
                    else {
                        startDownload(Config.gameCacheURL + mCacheFileNames.get(Config.downloadPosition), mCacheFileNames.get(Config.downloadPosition), mCachePath);
                    }
                }
                else if (mDownloadState == DOWNLOAD_STATES.UPDATE_CACHE) {
                    // Update files do not go through Events here. The chain continues with the
                    // next queue entry.
                    downloadNextFile();
                }
                else {
                    Events.onDownloadComplete(outputFolder, fileName);
                }
            }

            @Override
            public void onError(com.downloader.Error error) {
                Log.i("DOWNLOAD", "Error (" + fileName  + "): " + error.getServerErrorMessage());
                Toast.makeText(getApplicationContext(), "Произошла ошибка загрузки файла, перезапустите лаунчер и попробуйте загрузить файл ещё раз.", Toast.LENGTH_SHORT).show();
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
            }
        });
    }

    enum DOWNLOAD_STATES {
        NULL,
        UPDATE_CACHE, // обновление игры
        DOWNLOAD_CACHE, // полная загрузка всех файлов игры
        DOWNLOAD_OTHER // загрузка отдельных файлов (лаунчер, samp.7z, settings.ini)
    }

    /**
     * super is not called, so the back button does nothing while this screen is downloading.
     */
    @Override
    public void onBackPressed() {
        Log.i("LoadActivity", "onBackPressed");
    }
}
