/*
 * Runs LoadActivity through each of its load types against the local server and checks the files
 * written, the preferences stored, the progress texts and the screen opened next. Each test starts
 * from reset, so FILES is empty and Config holds its first values; load brings the app into Home,
 * sets Config.loadType and opens LoadActivity, after which the test waits for the next screen.
 */
package com.ixbevia.game.launcher.activity;

import static com.ixbevia.game.TestSupport.FILES;
import static com.ixbevia.game.TestSupport.nextActivity;
import static com.ixbevia.game.TestSupport.open;
import static com.ixbevia.game.TestSupport.reset;
import static com.ixbevia.game.TestSupport.siteConfig;
import static com.ixbevia.game.TestSupport.startWith;
import static com.ixbevia.game.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevia.game.GTASA;
import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.ini4j.Ini;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    /**
     * This is the folder that reset links to the storage path, so files written either way show up
     * here.
     */
    private final File mFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    private final byte[] mContent = new byte[400 * 1024];

    @Before
    public void setUp() throws Exception {
        reset();
        // Seed 7 makes the 400 KiB content the same on every run, and random bytes barely
        // compress.
        new Random(7).nextBytes(mContent);
    }

    /** A 7z archive holding the content as the named file. */
    private byte[] sevenZ(String name) throws Exception {
        File archive = File.createTempFile("test", ".7z");
        // One entry, named as given, whose data is the content.
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(name);
            out.putArchiveEntry(entry);
            out.write(mContent);
            out.closeArchiveEntry();
        }
        return Files.readAllBytes(archive.toPath());
    }

    private LoadActivity load(Config.eLoadType loadType) throws Exception {
        startWith(siteConfig().put("gameCacheSize", 0), MainActivity.class);
        Config.loadType = loadType;
        return open(LoadActivity.class);
    }

    private static void waitForNextActivity() throws InterruptedException {
        // Peeking leaves the intent queued, so nextActivity can still read it afterwards.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static String text(LoadActivity load, int id) {
        return ((TextView) load.findViewById(id)).getText().toString();
    }

    @Test
    public void theGameDownloadsInVolumesAndIsExtracted() throws Exception {
        byte[] archive = sevenZ("data/gta3.img");
        // The archive is cut into two halves served as .001 and .002, and Un7z joins them back in
        // order.
        FILES.put("/cache/game.7z.001", Arrays.copyOfRange(archive, 0, archive.length / 2));
        FILES.put("/cache/game.7z.002", Arrays.copyOfRange(archive, archive.length / 2, archive.length));
        PreLoadActivity preLoad = startWith(siteConfig(), PreLoadActivity.class);
        preLoad.findViewById(R.id.brp_launcher_pre_load_download).performClick();
        assertEquals(LoadActivity.class.getName(), nextActivity());
        LoadActivity load = open(LoadActivity.class);
        waitForNextActivity();

        // The title stays on the last volume, two of two; the size line reads in KB because the
        // archive is between 1 KiB and 1 MiB.
        assertEquals("Загрузка game.7z.002... (2/2)", text(load, R.id.brp_launcher_load_progress_titile));
        assertEquals("100.0%", text(load, R.id.brp_launcher_load_progress_text));
        assertTrue(text(load, R.id.brp_launcher_load_progress_text_2).endsWith(" КБ"));
        assertEquals(100, ((ProgressBar) load.findViewById(R.id.brp_launcher_load_progress_bar)).getProgress());
        assertArrayEquals(mContent, Files.readAllBytes(new File(mFiles, "data/gta3.img").toPath()));
        // gameVersion is stored as the config's version_game, 3.
        assertEquals(3, load.getSharedPreferences("PREFERENCE", 0).getInt("gameVersion", 0));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void tooLittleFreeSpaceShowsTheNotEnoughMemoryPanel() throws Exception {
        startWith(siteConfig().put("gameCacheSize", 0), MainActivity.class);
        // Integer.MAX_VALUE as the required space can never be met, so the not-enough-memory panel
        // shows.
        Config.spaceAvailable = Integer.MAX_VALUE;
        Config.loadType = Config.eLoadType.GAME;
        LoadActivity load = open(LoadActivity.class);
        assertEquals(View.VISIBLE, load.findViewById(R.id.brp_launcher_not_memory).getVisibility());
        assertTrue(text(load, R.id.brp_launcher_not_memory_text).startsWith("Не достаточно памяти на устройстве!"));
    }

    @Test
    public void theLauncherUpdateDownloadsAndOpensTheInstaller() throws Exception {
        FILES.put("/launcher.apk", mContent);
        LoadActivity load = load(Config.eLoadType.CLIENT);
        waitForNextActivity();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file named by the installer intent holds exactly the bytes that were served.
        assertArrayEquals(mContent, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        View install = load.findViewById(R.id.btn_launcher_install);
        assertEquals(View.VISIBLE, install.getVisibility());

        // The install button opens the installer again with the same file.
        install.performClick();
        assertEquals(installer.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void theCacheUpdateDownloadsEachChangedFileThenOpensTheGame() throws Exception {
        FILES.put("/cache/gta3.img", "abcd".getBytes());
        // A stale position from another download must not shift the count, so the title still
        // reads one of one.
        Config.downloadPosition = 2; // left by a game download
        LoadActivity load = load(Config.eLoadType.CACHE_UPDATE_FROM_MAIN);
        waitForNextActivity();
        assertEquals("Загрузка gta3.img... (1/1)", text(load, R.id.brp_launcher_load_progress_titile));
        // The four served bytes land at the entry's path under external storage, and the game
        // screen opens next rather than Home.
        assertEquals("abcd", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "game/texdb/gta3.img").toPath())));
        assertEquals(GTASA.class.getName(), nextActivity());
    }

    @Test
    public void homeDownloadsAndExtractsANewSamp() throws Exception {
        FILES.put("/cache/samp.7z", sevenZ("SAMP/samp.dat"));
        // gameTest is the game node with version_samp 4, above the stored 2, so Home itself opens
        // LoadActivity.
        startWith(siteConfig().put("gameCacheSize", 0).put("gameTest", siteConfig().getString("game").replace("\"version_samp\":2", "\"version_samp\":4")), MainActivity.class);
        assertEquals(LoadActivity.class.getName(), nextActivity());
        LoadActivity load = open(LoadActivity.class);
        waitForNextActivity();
        // The SAMP archive is extracted into the app's files folder, and the stored sampVersion
        // becomes 4.
        assertArrayEquals(mContent, Files.readAllBytes(new File(mFiles, "SAMP/samp.dat").toPath()));
        assertEquals(4, load.getSharedPreferences("PREFERENCE", 0).getInt("sampVersion", 0));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void theSettingsFileKeepsTheNickName() throws Exception {
        new File(mFiles, "SAMP").mkdirs();
        Files.write(new File(mFiles, "SAMP/settings.ini").toPath(), "[client]\nname=Ivan_Ivanov\nfps=30\n".getBytes());
        // The served file has an empty name and fps 60; the merge keeps the local name and takes
        // the served fps.
        FILES.put("/settings.ini", "[client]\nname=\nfps=60\n".getBytes());
        load(Config.eLoadType.SETTINGS_FILE);
        waitForNextActivity();
        Ini settings = new Ini(new File(mFiles, "SAMP/settings.ini"));
        assertEquals("Ivan_Ivanov", settings.get("client", "name"));
        assertEquals("60", settings.get("client", "fps"));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void aFailedDownloadGivesItsToastAndReturnsHome() throws Exception {
        // Nothing is served at /cache/samp.7z, so the download gets a 404 and fails.
        load(Config.eLoadType.SAMP);
        waitForNextActivity();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Произошла ошибка загрузки файла"));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }
}
