/*
 * Robolectric tests of HTTPRequests outside the splash screen. The constructor loads the remote
 * config and reads the game node, not gameTest. The site fallback fills Config up to the first
 * malformed node. ConnectionServer.getJSON returns the body, or the string errorSITE when the
 * download fails.
 */
package com.ixbevia.game.launcher.network;

import static com.ixbevia.game.TestSupport.reset;
import static com.ixbevia.game.TestSupport.serveRemoteConfig;
import static com.ixbevia.game.TestSupport.siteConfig;
import static com.ixbevia.game.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixbevia.game.TestSupport;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestsTest {

    @Before
    public void setUp() throws Exception {
        reset();
        // The activity is built but never created; HTTPRequests needs a context to start home
        // from.
        Config.currentContext = Robolectric.buildActivity(MainActivity.class).get();
    }

    @Test
    public void theConstructorLoadsTheConfigWithTheGameNodeUnderGame() throws Exception {
        // gameTest is broken while game stays valid, and everything loads, so the constructor's
        // path reads game.
        serveRemoteConfig(siteConfig().put("gameTest", "broken"));
        Config.isStart = true;
        new HTTPRequests();
        // The loading finishes on the main looper, so it must be drained before the fields are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(url("/discord"), Config.urlDiscord);
        assertEquals("127.0.0.1:7777", Config.sampQuery);
        assertEquals(125, (int) Config.serverOnline[0]);
        assertEquals(url("/settings.ini"), Config.settingsFileURL);
        assertEquals(1, (int) Config.storyCount);
        assertEquals("gta3.img", Config.unzipFileNames[0]);
        assertEquals(MainActivity.class.getName(), TestSupport.nextActivity());
        assertNull(TestSupport.nextActivity());
    }

    @Test
    public void theSiteFallbackParsesTheNodesUpToAMalformedOne() throws Exception {
        // news as "{}" has no news array: the tech link, sampVersion and server names before it
        // are set, while news and the unzip cache after it stay unloaded, so news is parsed before
        // the unzip cache.
        new HTTPRequests.GetLoadSite().onPostExecute(siteConfig().put("news", "{}").toString());
        assertEquals(url("/tech"), Config.urlTech);
        assertEquals(2, (int) Config.sampVersion);
        assertEquals("Сервер 1", Config.serverNames[0]);
        assertFalse(Events.isNewsConfigLoaded());
        assertFalse(Events.isUnzipCacheConfigLoaded());
    }

    @Test
    public void aFailedDownloadIsErrorSite() {
        TestSupport.FILES.put("/config.json", "{\"a\":1}".getBytes());
        assertEquals("{\"a\":1}", ConnectionServer.getJSON(url("/config.json")));
        // A path that FILES does not serve makes the download fail, and failure gives the
        // errorSITE string rather than null or an exception.
        assertEquals("errorSITE", ConnectionServer.getJSON(url("/missing.json")));
    }
}
