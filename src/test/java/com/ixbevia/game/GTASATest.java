/*
 * Drives the whole way from Home's Play button into the game screen, then calls each Hud setter
 * and checks the views it changes. The text helper idles the main looper for a second before
 * reading, so the two 150 ms halves of the text swap have finished and the new text is set.
 */
package com.ixbevia.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevia.game.custom.main.Hud;
import com.ixbevia.game.launcher.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GTASATest {
    private GTASA mGame;

    private String text(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) mGame.findViewById(id)).getText().toString();
    }

    private int image(View view) {
        // Reads, through Robolectric's shadow, which drawable resource the ImageView was given.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theGameScreenShowsTheHudAndEachCallChangesIt() throws Exception {
        TestSupport.reset();
        MainActivity home = TestSupport.startWith(TestSupport.siteConfig().put("gameCacheSize", 0), MainActivity.class);
        File settings = new File(home.getExternalFilesDir(null), "SAMP/settings.ini");
        settings.getParentFile().mkdirs();
        // Play is pressed with a settings file holding a name, the microphone permission granted
        // and updates switched off.
        Files.write(settings.toPath(), "[client]\nname=Ivan_Ivanov\n".getBytes());
        shadowOf(home).grantPermissions(Manifest.permission.RECORD_AUDIO);
        com.ixbevia.game.launcher.Config.enableUpdate = false;
        home.findViewById(R.id.brp_launcher_play).performClick();
        assertEquals(GTASA.class.getName(), TestSupport.nextActivity());
        mGame = TestSupport.open(GTASA.class);
        Hud hud = mGame.mHud;
        // The HUD root stays GONE until show is called.
        assertEquals(View.GONE, mGame.findViewById(R.id.hud_main).getVisibility());
        hud.show(false);
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.hud_main).getVisibility());

        hud.SetMoney(1234567);
        // 1234567 is shown grouped by thousands and followed by the ruble sign.
        assertEquals("1,234,567 \u20bd", text(R.id.hud_balance));
        ((TextView) mGame.findViewById(R.id.hud_balance)).setText("");
        // The same amount again leaves the cleared text as it is, so an unchanged amount is not
        // redrawn.
        hud.SetMoney(1234567);
        assertEquals("", text(R.id.hud_balance));

        hud.SetAmmo1(30);
        hud.SetAmmo2(90);
        assertEquals("30 / 90", text(R.id.hud_ammo));

        hud.SetHP(150);
        hud.SetArmour(40);
        // 150 health shows as 100, the bar's top, while 40 armour shows as given.
        assertEquals(100, ((ProgressBar) mGame.findViewById(R.id.hud_health_pb)).getProgress());
        assertEquals(40, ((ProgressBar) mGame.findViewById(R.id.hud_armour_pb)).getProgress());

        // 80 gives the not-hungry line, 40 the getting-hungry one, and 10 and -5 the hungry one;
        // the percent text shows the raw value, -5% included.
        int[] satiety = {80, 40, 10, -5};
        String[] status = {"ВЫ НЕ ГОЛОДНЫ!", "ВЫ ПРОГОЛОДАЛИСЬ!", "ВЫ ГОЛОДНЫ!", "ВЫ ГОЛОДНЫ!"};
        for (int i = 0; i < satiety.length; i++) {
            hud.SetSatiety(satiety[i]);
            assertEquals(satiety[i] + "%", text(R.id.textViewSatietyPercent));
            assertEquals(status[i], text(R.id.textViewSatietyStatus));
        }

        ViewGroup stars = mGame.findViewById(R.id.hud_stars);
        // Level 7 still fills the fifth star; dropping to 2 then leaves the third star empty
        // again.
        hud.SetWantedLevel(7);
        assertEquals(R.drawable.ic_filled_star, image(stars.getChildAt(4)));
        hud.SetWantedLevel(2);
        assertEquals(R.drawable.ic_filled_star, image(stars.getChildAt(1)));
        assertEquals(R.drawable.ic_star, image(stars.getChildAt(2)));

        View weapon = mGame.findViewById(R.id.hud_fist_icon);
        // Weapon 31 gets its own icon and shows the ammo counter, while weapon 0 hides the
        // counter.
        hud.UpdateHudIcon(31);
        assertEquals(R.drawable.ic_gun_31, image(weapon));
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.hud_ammo).getVisibility());
        hud.UpdateHudIcon(0);
        assertEquals(R.drawable.ic_gun_0, image(weapon));
        assertEquals(View.GONE, mGame.findViewById(R.id.hud_ammo).getVisibility());

        // Tapping the weapon icon logs switchWeapon under the engine activity's tag, and it has to
        // be the first line logged under that tag in this run.
        weapon.performClick();
        assertEquals("switchWeapon", ShadowLog.getLogsForTag("NvEventQueueActivity").get(0).msg);
    }
}
