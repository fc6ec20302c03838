/*
 * Robolectric tests of the settings screen. setUp writes a SAMP settings.ini holding a valid nick
 * and starts the screen with gameCacheSize 0, so the files folder always meets the size check. The
 * tests cover saving the nick and its underscore rule, the graphics preset swap, reinstalling, and
 * the link buttons.
 */
package com.ixbevia.game.launcher.activity;

import static com.ixbevia.game.TestSupport.nextActivity;
import static com.ixbevia.game.TestSupport.open;
import static com.ixbevia.game.TestSupport.reset;
import static com.ixbevia.game.TestSupport.siteConfig;
import static com.ixbevia.game.TestSupport.startWith;
import static com.ixbevia.game.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;

import org.ini4j.Ini;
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
public class SettingsActivityTest {
    /**
     * The app's external files folder, where settings.ini and the graphics preset files live.
     */
    private final File mFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    private SettingsActivity mSettings;

    @Before
    public void setUp() throws Exception {
        reset();
        new File(mFiles, "SAMP").mkdirs();
        write("SAMP/settings.ini", "[client]\nname=Ivan_Ivanov\n");
        mSettings = startWith(siteConfig().put("gameCacheSize", 0), SettingsActivity.class);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(mFiles, name).toPath(), text.getBytes());
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mFiles, name).toPath()));
    }

    @Test
    public void theNickNameIsShownSavedAndNeedsAnUnderscoreToLeave() throws Exception {
        EditText nick = mSettings.findViewById(R.id.brp_launcher_settings_nick);
        assertEquals("Ivan_Ivanov", nick.getText().toString());

        nick.setText("Petr");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action saves the name even without an underscore; only the toast complains.
        assertEquals("Petr", new Ini(new File(mFiles, "SAMP/settings.ini")).get("client", "name"));
        assertEquals("Ник-нейм должен содержать символ «_»", ShadowToast.getTextOfLatestToast());

        mSettings.findViewById(R.id.brp_launcher_settings_back).performClick();
        // Leaving through the back button is refused while the saved name lacks an underscore.
        assertNull(nextActivity());

        nick.setText("Petr_Petrov");
        mSettings.onBackPressed();
        // A system back press also saves the edited name before returning home.
        assertEquals("Petr_Petrov", new Ini(new File(mFiles, "SAMP/settings.ini")).get("client", "name"));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void theGraphicsSwitchSwapsThePresets() throws Exception {
        write("gta_sa.set", "default");
        write("gta_fps.set", "fps");
        mSettings.findViewById(R.id.brp_launcher_settings_new_graphics_on).performClick();
        // Switching on copies the fps preset over gta_sa.set ("default" becomes "fps") and keeps
        // the old content as gta_sa_def.set.
        assertEquals("fps", read("gta_sa.set"));
        assertEquals("default", read("gta_sa_def.set"));
        assertTrue(mSettings.getSharedPreferences("PREFERENCE", 0).getBoolean("newGraphics", false));

        mSettings.findViewById(R.id.brp_launcher_settings_new_graphics_off).performClick();
        // Switching off reverses it: gta_sa.set holds "default" again and the fps content is back
        // in gta_fps.set.
        assertEquals("default", read("gta_sa.set"));
        assertEquals("fps", read("gta_fps.set"));
        assertFalse(mSettings.getSharedPreferences("PREFERENCE", 0).getBoolean("newGraphics", true));
    }

    @Test
    public void reinstallAsksThenWipesAndOpensTheGameDownload() {
        mSettings.findViewById(R.id.brp_launcher_reinstall).performClick();
        // The first click only asks in a dialog; nothing is wiped or started yet.
        assertNull(nextActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wipe and the download launch run on the main looper after the dialog click, so the
        // looper must be drained before checking them.
        shadowOf(Looper.getMainLooper()).idle();
        // Reinstall also removes the SAMP folder's settings.ini.
        assertFalse(new File(mFiles, "SAMP/settings.ini").exists());
        assertEquals(Config.eLoadType.GAME, Config.loadType);
        assertEquals(LoadActivity.class.getName(), nextActivity());
    }

    @Test
    public void theLinksOpenTheirAddresses() {
        int[] links = {R.id.imageViewVK, R.id.imageViewDiscord, R.id.imageViewTelegram, R.id.brp_tech, R.id.brp_forum};
        // Paired with links by index; url turns each path into an address on the test server.
        String[] addresses = {"/vk", "/discord", "/telegram", "/tech", "/forum"};
        for (int i = 0; i < links.length; i++) {
            mSettings.findViewById(links[i]).performClick();
            assertEquals(url(addresses[i]), shadowOf(mSettings).getNextStartedActivity().getDataString());
        }
    }
}
