/*
 * Robolectric tests of the launcher's home screen, and of the pre-load screen it can hand over to.
 * Each test starts from reset and writes the files the launcher inspects into the app's external
 * files folder. It then starts an activity from a site config and checks the views, the static
 * Config fields and the next started activity. Which screen home opens by itself depends on four
 * things: the files folder size against gameCacheSize, the stored gameVersion and sampVersion, and
 * version_launcher in the config.
 */
package com.ixbevia.game.launcher.activity;

import static com.ixbevia.game.TestSupport.nextActivity;
import static com.ixbevia.game.TestSupport.open;
import static com.ixbevia.game.TestSupport.reset;
import static com.ixbevia.game.TestSupport.siteConfig;
import static com.ixbevia.game.TestSupport.startWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.game.GTASA;
import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's external files folder: the tests put gta3.img and SAMP/settings.ini here, and its
     * size is what home compares with gameCacheSize.
     */
    private final File mFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    @Before
    public void setUp() throws Exception {
        // Config's fields are static and tests assign them directly, so every test begins from
        // reset instead of depending on which test ran before.
        reset();
    }

    /** The config home opens on: a files folder of 1 MiB meets gameCacheSize 1. */
    private JSONObject config() throws Exception {
        // 1048576 zero bytes make 1 MiB, so gameCacheSize 1 is just met; tests that raise it to 2
        // make the same folder too small.
        Files.write(new File(mFiles, "gta3.img").toPath(), new byte[1048576]);
        return siteConfig().put("gameCacheSize", 1);
    }

    private void nickName(String name) throws Exception {
        new File(mFiles, "SAMP").mkdirs();
        // The [client] header is always written: null leaves the section with no name key, while
        // "" writes name with an empty value, and play must refuse both.
        Files.write(new File(mFiles, "SAMP/settings.ini").toPath(), ("[client]\n" + (name == null ? "" : "name=" + name)).getBytes());
    }

    @Test
    public void homeListsServersAndNewsAndOpensItsLinks() throws Exception {
        // siteConfig has one server, so one row is expected, showing the configured title and 125
        // online.
        MainActivity home = startWith(config(), MainActivity.class);
        ViewGroup servers = home.findViewById(R.id.rvServers);
        assertEquals(1, servers.getChildCount());
        assertEquals("Сервер 1", ((TextView) servers.getChildAt(0).findViewById(R.id.brp_launcher_server_title)).getText().toString());
        assertEquals("125", ((TextView) servers.getChildAt(0).findViewById(R.id.brp_launcher_server_online)).getText().toString());

        ViewGroup news = home.findViewById(R.id.rvNews);
        assertEquals("Новости", ((TextView) news.getChildAt(0).findViewById(R.id.brp_launcher_news_title)).getText().toString());
        // Set to 5 first so the assert after the click proves that opening row 0 resets the
        // position to 0 rather than leaving it unchanged.
        Config.currentStoryPos = 5;
        news.getChildAt(0).performClick();
        assertEquals(0, (int) Config.currentStoryPos);
        assertEquals(StoriesActivity.class.getName(), nextActivity());

        home.findViewById(R.id.brp_launcher_settings_btn).performClick();
        assertEquals(SettingsActivity.class.getName(), nextActivity());
        home.findViewById(R.id.brp_launcher_donate).performClick();
        // The donate button starts a view intent whose data is the donate address from the config.
        assertEquals("https://launcher.example/donate", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoServerListTheListOpensTheSplash() {
        // With sizeCacheGame 0 and no config loaded, home has no server list and sends the user to
        // the splash.
        Config.sizeCacheGame = 0;
        MainActivity home = open(MainActivity.class);
        assertEquals(SplashActivity.class.getName(), nextActivity());
        ((RecyclerView) home.findViewById(R.id.rvServers)).getAdapter().notifyDataSetChanged();
        // Refreshing the list must not start a second splash, so the splash is opened only once,
        // not on every bind.
        assertNull(nextActivity());
    }

    @Test
    public void playChecksTheNickName() throws Exception {
        MainActivity home = startWith(config(), MainActivity.class);
        // Both a blank name and a missing name key give the same toast, and a later nick replaces
        // the earlier one because nickName rewrites the whole file.
        for (String name : new String[] {"", null}) {
            nickName(name);
            home.findViewById(R.id.brp_launcher_play).performClick();
            assertEquals("Для входа в игру требуется ввести ник-нейм в настройках!", ShadowToast.getTextOfLatestToast());
        }

        nickName("Ivan");
        home.findViewById(R.id.brp_launcher_play).performClick();
        // A name without an underscore gets a different toast, and play starts nothing.
        assertEquals("Ник-нейм должен содержать символ \"_\"", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }

    @Test
    public void playWithUpdateFilesRunsTheCacheUpdate() throws Exception {
        MainActivity home = startWith(config(), MainActivity.class);
        // siteConfig's game node has enable_update true (the next test flips it), so play runs the
        // cache update instead of opening the game.
        nickName("Ivan_Ivanov");
        home.findViewById(R.id.brp_launcher_play).performClick();
        assertEquals(Config.eLoadType.CACHE_UPDATE_FROM_MAIN, Config.loadType);
        assertEquals(LoadActivity.class.getName(), nextActivity());
    }

    @Test
    public void playAsksForTheMicrophoneThenOpensTheGame() throws Exception {
        // gameTest is a copy of the game node with enable_update false; home reads this node, so
        // play goes past the cache update to the microphone check.
        MainActivity home = startWith(config().put("gameTest", siteConfig().getString("game").replace("\"enable_update\":true", "\"enable_update\":false")), MainActivity.class);
        nickName("Ivan_Ivanov");
        home.findViewById(R.id.brp_launcher_play).performClick();
        // The first click without the permission only requests RECORD_AUDIO and starts nothing.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextActivity());

        // Cleared so that only activities started by the later clicks are seen.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        home.findViewById(R.id.brp_launcher_play).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        // performClick returns true only when the dialog's positive button has a listener
        // attached.
        assertTrue(rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        shadowOf(home).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.brp_launcher_play).performClick();
        // Once the permission is granted, play opens the game activity itself.
        assertEquals(GTASA.class.getName(), nextActivity());
    }

    @Test
    public void anotherLauncherVersionOpensTheLauncherUpdate() throws Exception {
        // With 1 MiB against gameCacheSize 2 the folder is too small, yet version_launcher 129
        // against 128 wins. The launcher update (CLIENT) is opened, gta3.img is kept and no second
        // screen follows, so the launcher check comes before the cache-size wipe.
        startWith(config().put("gameCacheSize", 2).put("gameTest", siteConfig().getString("game").replace("\"version_launcher\":128", "\"version_launcher\":129")), MainActivity.class);
        assertEquals(Config.eLoadType.CLIENT, Config.loadType);
        assertEquals(LoadActivity.class.getName(), nextActivity());
        assertTrue(new File(mFiles, "gta3.img").exists());
        assertNull(nextActivity());
    }

    @Test
    public void aFilesFolderBelowTheCacheSizeIsWipedForTheDownload() throws Exception {
        // 1 MiB is below 2, so the folder is wiped and the user lands on the pre-load screen
        // instead of a download.
        startWith(config().put("gameCacheSize", 2), MainActivity.class);
        assertFalse(new File(mFiles, "gta3.img").exists());
        assertEquals(PreLoadActivity.class.getName(), nextActivity());
    }

    @Test
    public void anotherStoredGameVersionWipesTheFilesForTheGameDownload() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0);
        // A stored gameVersion of 2 differs from the config's 3 (stored in the next test), so the
        // files are wiped and a GAME download starts.
        preferences.edit().putInt("gameVersion", 2).apply();
        startWith(config(), MainActivity.class);
        assertFalse(new File(mFiles, "gta3.img").exists());
        assertEquals(Config.eLoadType.GAME, Config.loadType);
        assertEquals(LoadActivity.class.getName(), nextActivity());
    }

    @Test
    public void matchingVersionsAreStoredAndNoSampVersionOpensTheSampDownload() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0);
        startWith(config(), MainActivity.class);
        assertEquals(3, preferences.getInt("gameVersion", 0));
        // The first start must also have stored sampVersion, since removing it is the only change
        // that makes the second start open the SAMP download.
        assertNull(nextActivity());

        preferences.edit().remove("sampVersion").apply();
        open(MainActivity.class);
        assertEquals(Config.eLoadType.SAMP, Config.loadType);
        assertEquals(LoadActivity.class.getName(), nextActivity());
    }

    @Test
    public void preLoadOpensTheGameDownloadOnceTheGameConfigHasLoaded() throws Exception {
        PreLoadActivity preLoad = open(PreLoadActivity.class);
        preLoad.findViewById(R.id.brp_launcher_pre_load_download).performClick();
        // Before any config is loaded, the download button does nothing.
        assertNull(nextActivity());

        preLoad = startWith(config(), PreLoadActivity.class);
        preLoad.findViewById(R.id.brp_launcher_pre_load_download).performClick();
        assertEquals(Config.eLoadType.GAME, Config.loadType);
        assertEquals(LoadActivity.class.getName(), nextActivity());
    }
}
