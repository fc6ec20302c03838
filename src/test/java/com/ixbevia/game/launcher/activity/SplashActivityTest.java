/*
 * Robolectric tests of the splash screen. The flow is: storage permission, then privacy consent on
 * first run, then loading the remote config into the static Config fields and opening home. The
 * site config is used when the remote fetch fails. The tests show which node holds the game
 * settings on each path: the remote path reads gameTest, the site path reads game. Nodes are
 * parsed in order and a malformed one stops the nodes after it.
 */
package com.ixbevia.game.launcher.activity;

import static com.ixbevia.game.TestSupport.nextActivity;
import static com.ixbevia.game.TestSupport.reset;
import static com.ixbevia.game.TestSupport.serveRemoteConfig;
import static com.ixbevia.game.TestSupport.siteConfig;
import static com.ixbevia.game.TestSupport.url;
import static com.ixbevia.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * The permission is granted app-wide before the activity is created, so the splash sees it on
     * its first check; idling runs the work it posts during start.
     */
    private static SplashActivity start(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void storagePermissionIsAskedAndARefusalShowsItsPanel() {
        SplashActivity splash = start(false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // A denial shows the storage panel and keeps privacy hidden; the grant that follows shows
        // privacy, so the splash reacts to each result.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shown(splash, R.id.brp_launcher_not_memory_permissions));
        assertFalse(shown(splash, R.id.brp_launcher_privacy));

        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shown(splash, R.id.brp_launcher_privacy));
    }

    @Test
    public void privacyOkStoresTheFirstRunAndOpensPreLoad() {
        SplashActivity splash = start(true);
        assertTrue(shown(splash, R.id.brp_launcher_privacy));

        splash.findViewById(R.id.brp_launcher_privacy_link).performClick();
        // The privacy link opens the policy document from the config.
        assertEquals("https://launcher.example/politika.pdf", shadowOf(splash).getNextStartedActivity().getDataString());

        splash.findViewById(R.id.brp_launcher_privacy_ok).performClick();
        // The default of true passed to getBoolean means a false result can only come from the
        // splash storing it.
        assertFalse(splash.getSharedPreferences("PREFERENCE", 0).getBoolean("isFirstRun", true));
        assertEquals(PreLoadActivity.class.getName(), nextActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyDeclineClosesTheSplash() {
        SplashActivity splash = start(true);
        splash.findViewById(R.id.brp_launcher_privacy_decline).performClick();
        assertTrue(splash.isFinishing());
        // Declining closes the splash without storing anything, so privacy is asked again on the
        // next start.
        assertTrue(splash.getSharedPreferences("PREFERENCE", 0).getBoolean("isFirstRun", true));
    }

    @Test
    public void remoteConfigFillsConfigAndAReturningUserReachesHomeOnce() throws Exception {
        // The game node is broken while gameTest stays valid, yet every field loads, so this path
        // reads gameTest. isFirstRun false skips privacy entirely.
        serveRemoteConfig(siteConfig().put("game", "broken"));
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit().putBoolean("isFirstRun", false).apply();
        SplashActivity splash = start(true);

        assertFalse(shown(splash, R.id.brp_launcher_privacy));
        assertEquals(url("/vk"), Config.urlVK);
        assertEquals(url("/forum"), Config.urlForum);
        // The site config's cache size is 2048, unlike the values of 1 or 2 the home tests set.
        assertEquals(2048, Config.sizeCacheGame);
        assertEquals("127.0.0.1:7777", Config.sampQuery);
        assertEquals("Сервер 1", Config.serverNames[0]);
        assertEquals(url("/launcher.apk"), Config.launcherURL);
        assertEquals(3, (int) Config.gameVersion);
        assertEquals("Открыт сервер", Config.storyDescription[0]);
        assertEquals("game/texdb/", Config.unzipFilePaths[0]);
        assertEquals(4L, Config.unzipFileSize[0]);
        assertEquals(MainActivity.class.getName(), nextActivity());
        // Home is opened exactly once even though several nodes finish loading.
        assertNull(nextActivity());
    }

    @Test
    public void aMalformedNodeSkipsTheNodesAfterIt() throws Exception {
        // A malformed gameTest still leaves the server names set, because they are parsed first;
        // the game, news and unzip-cache nodes after it are all left unloaded.
        serveRemoteConfig(siteConfig().put("gameTest", "{"));
        start(true);
        assertEquals("Сервер 1", Config.serverNames[0]);
        assertFalse(Events.isGameConfigLoaded());
        assertFalse(Events.isNewsConfigLoaded());
        assertFalse(Events.isUnzipCacheConfigLoaded());
    }

    @Test
    public void aFailedFetchWithNoSiteShowsTheNoInternetPanel() throws Exception {
        SplashActivity splash = start(true);
        // With no remote config served and no site, the fetch fails asynchronously, so the test
        // waits for the panel rather than checking at once.
        waitFor(() -> shown(splash, R.id.brp_launcher_not_internet));
        assertNull(Config.serverNames);
    }

    @Test
    public void theSiteConfigIsParsedLikeRemoteConfig() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit().putBoolean("isFirstRun", false).apply();
        SplashActivity splash = start(true);
        // Calling onPostExecute directly feeds the site body without any network. gameTest holds a
        // non-JSON value here, yet the news after it still loads, so the site path ignores
        // gameTest and reads game.
        splash.new GetLoadSite().onPostExecute(siteConfig().put("gameTest", "unused").toString());

        assertEquals(url("/telegram"), Config.urlTelegram);
        assertEquals("127.0.0.1:7777", Config.sampQuery);
        assertEquals(url("/cache/"), Config.gameCacheURL);
        assertEquals("Новости", Config.storyTitle[0]);
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertNull(nextActivity());
    }

    @Test
    public void aSiteBodyThatIsNotJsonShowsTheConfigAccessMessage() {
        SplashActivity splash = start(true);
        // A body that is not JSON gets the no-internet panel, worded as a missing config rather
        // than a missing connection.
        splash.new GetLoadSite().onPostExecute("<html>Bad Gateway</html>");
        assertTrue(shown(splash, R.id.brp_launcher_not_internet));
        assertTrue(((TextView) splash.findViewById(R.id.textView3)).getText().toString().startsWith("Отсутствует доступ к конфигурации"));
    }
}
