/*
 * Shared static state for the launcher: the load type and configuration values that activities and
 * Events read and write, server and story data, and the queue and counters that drive file
 * downloads. Nothing is passed between screens. One class sets a field, such as loadType or
 * downloadPosition, and another reads it later, so the order of those writes matters.
 */
package com.ixbevia.game.launcher;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Config {

    // context
    public static AppCompatActivity currentContext;

    /**
     * LoadActivity.onCreate picks its download routine from loadType. CACHE_UPDATE_FROM_MAIN also
     * makes a finished update start GTASA instead of returning to MainActivity.
     */
    public enum eLoadType { NONE, CLIENT, GAME, SAMP, CACHE_UPDATE, CACHE_UPDATE_FROM_MAIN, SETTINGS_FILE };
    /**
     * Number of numbered game.7z volumes. The last one is recognised when its three-digit suffix
     * equals this count, e.g. 12 gives "012".
     */
    public static Integer gameCacheURLFilesCount = 0;
    public static Integer launcherVersion = 0;
    public static Integer gameVersion = 0;
    public static Integer sampVersion = 0;
    /**
     * In megabytes. It is compared with Utils.megabytesAvailable and shown as GB by multiplying by
     * 0.001, so 1500 shows as 1.5GB.
     */
    public static Integer spaceAvailable = 0;
    public static Boolean[] update = null;
    public static String gameCacheURL;
    public static String gameSampURL;
    public static String settingsFileURL;
    public static String launcherURL;
    public static String sampQuery;
    public static String graphicsRenderer = "";
    public static String urlTech;
    public static String urlForum;
    public static String urlOnline;
    public static String urlDiscord;
    public static String urlVK;
    public static String urlTelegram;
    public static String[] serverNames;
    public static Integer[] serverOnline;
    public static String[] storyTitle;
    public static String[] storyDescription;
    public static String[] storyLink;
    public static String[] storyButton;
    public static Bitmap[] storyBitmap;
    public static Boolean[] shipping;
    public static Boolean[] doubleExp;
    /**
     * unzipFilePaths, unzipFileURLs and unzipFileNames are parallel arrays indexed by the ids
     * queued in unzipFileIDs. LoadActivity consumes that queue from the front.
     */
    public static String[] unzipFilePaths;
    public static String[] unzipFileURLs;
    public static String[] unzipFileNames;
    public static ArrayList<Integer> unzipFileIDs = new ArrayList<>();
    public static long[] unzipFileSize;
    /**
     * The update progress title shows this value plus one as its total.
     */
    public static Integer unzipFileIDsSize = 0;
    public static Integer unzipFilesCount = 0;
    public static Integer storyCount = -1;
    public static Integer currentStoryPos = 0;
    public static Boolean canILoadNews = true;
    /**
     * Zero-based index of the current download in a sequence. It is reset at the start of each
     * sequence and shown as position + 1.
     */
    public static Integer downloadPosition = 0;
    public static eLoadType loadType = eLoadType.NONE;
    public static Boolean isStart = false;
    public static Boolean isNewGraphics = false;
    public static boolean enableUpdate;
    public static boolean updateGame = false;

    /**
     * Set when an APK download completes, so the install button can reopen the installer later.
     */
    public static String pathInstall;
    public static String fileNameInstall;
    /**
     * Becomes true after the first downloadCache call, which then skips that method's early
     * free-space check.
     */
    public static Boolean isCheckMemoryOnUpdate = false;
    public static int sizeCacheGame = 1500;
}
