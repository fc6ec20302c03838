/*
 * Binds the in-game HUD views found in the activity's layout and keeps them in step with player
 * values: money, ammo, health, armour, satiety, wanted stars and the weapon icon. Most setters
 * cache the last value they drew and return early when it is unchanged, so repeated calls do not
 * restart text animations. The root container starts hidden and appears only after show is called.
 * Tapping the weapon icon asks the NvEventQueueActivity singleton to switch weapon.
 */
package com.ixbevia.game.custom.main;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixbevia.game.R;
import com.ixbevia.game.custom.text.EvaporateTextView;
import com.ixbevia.game.custom.util.Utils;
import com.nvidia.devtech.NvEventQueueActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;

public class Hud
{
    private long mCurrentMoney = 0L;
    /**
     * Last drawn values, compared by the setters; since they start at 0, a first call with 0 draws
     * nothing.
     */
    private int mCurrentHp = 0, mCurrentArmour = 0, mCurrentSatiety = 0, mCurrentAmmo1 = 0, mCurrentAmmo2 = 0;
    private final ConstraintLayout mInputLayout;
    private final ConstraintLayout mStars;
    private final EvaporateTextView mMoney, mAmmo;
    private final ProgressBar mHpProgress, mArmourProgress;
    private final ImageView mWeapon;
    private final TextView mSatietyPercent, mSatietyPercentStatus;
    private final ArrayList<ImageView> mWanted;

    public Hud(final Activity activity)
    {
        mInputLayout = activity.findViewById(R.id.hud_main);

        mStars = activity.findViewById(R.id.hud_stars);

        mMoney = activity.findViewById(R.id.hud_balance);
        mMoney.setAnimationListener(hTextView -> {});

        mAmmo = activity.findViewById(R.id.hud_ammo);
        mAmmo.setAnimationListener(hTextView -> {});

        mHpProgress = activity.findViewById(R.id.hud_health_pb);
        mArmourProgress = activity.findViewById(R.id.hud_armour_pb);

        mSatietyPercent = activity.findViewById(R.id.textViewSatietyPercent);
        mSatietyPercentStatus = activity.findViewById(R.id.textViewSatietyStatus);

        mWeapon = activity.findViewById(R.id.hud_fist_icon);
        mWeapon.setOnClickListener(view -> NvEventQueueActivity.getInstance().switchWeapon());

        mWanted = new ArrayList<>();
        // Each child of the stars container must be an ImageView or the cast fails; child order
        // gives star order.
        for (int i = 0; i < mStars.getChildCount(); i++)
        {
            mWanted.add((ImageView) mStars.getChildAt(i));
        }

        // Скрываем контейнер
        Utils.HideLayout(mInputLayout, false);
    }

    public void show(boolean isAnimation)
    {
        Utils.ShowLayout(mInputLayout, isAnimation);
    }

    public void SetMoney(long money)
    {
        String pattern = "###,###,### \u20bd";

        if (mCurrentMoney == money) return;
        // For 1234567 the result is 1,234,567 followed by the ruble sign, with the separator taken
        // from the default locale.
        if (money > 999999999) pattern = "###,###,###,### \u20bd";
        mMoney.animateText(new Formatter().format("%s", new DecimalFormat(pattern).format(money)).toString());

        mCurrentMoney = money;
    }

    public void SetAmmo1(int ammo)
    {
        if (ammo == mCurrentAmmo1) return;

        mCurrentAmmo1 = ammo;
        // Both ammo setters redraw the shared text from both cached counts, e.g. 12 and 90 give
        // "12 / 90" with the second part in semi-transparent white.
        mAmmo.animateText(Html.fromHtml(new Formatter().format("%s<font color='#80FFFFFF'> / %s</font>", mCurrentAmmo1, mCurrentAmmo2).toString()));
    }

    public void SetAmmo2(int ammo)
    {
        if (ammo == mCurrentAmmo2) return;

        mCurrentAmmo2 = ammo;
        mAmmo.animateText(Html.fromHtml(new Formatter().format("%s<font color='#80FFFFFF'> / %s</font>", mCurrentAmmo1, mCurrentAmmo2).toString()));
    }

    public void SetHP(int hp)
    {
        if(hp == mCurrentHp) return;
        // The capped value is cached, so 150 shows 100 and a later 150 is compared against 100 and
        // redrawn; negative values pass through.
        if(hp > 100) hp = 100;
        mHpProgress.setProgress(hp);
        mCurrentHp = hp;
    }

    public void SetArmour(int armour)
    {
        if(armour == mCurrentArmour) return;
        if(armour > 100) armour = 100;
        mArmourProgress.setProgress(armour);
        mCurrentArmour = armour;
    }

    public void SetSatiety(int satiety)
    {
        if(satiety == mCurrentSatiety) return;
        if(satiety > 100) satiety = 100;

        // Three bands: 59 and above, 35 to 58, and -1 to 34; below -1 the status text keeps its
        // old message while the percent still updates.
        if(satiety >= 59)
        {
            mSatietyPercentStatus.setText("ВЫ НЕ ГОЛОДНЫ!");
        }
        else if(satiety >= 35)
        {
            mSatietyPercentStatus.setText("ВЫ ПРОГОЛОДАЛИСЬ!");
        }
        else if(satiety >= -1)
        {
            mSatietyPercentStatus.setText("ВЫ ГОЛОДНЫ!");
        }
        mSatietyPercent.setText(satiety + "%");
        mCurrentSatiety = satiety;
    }

    public void SetWantedLevel(int level)
    {
        // All stars are cleared first, then the first level are filled; the cap of 5 expects at
        // least five children.
        for (int i = 0; i < mWanted.size(); i++)
        {
            mWanted.get(i).setImageResource(R.drawable.ic_star);
        }
        if(level > 5) level = 5;
        for (int i = 0; i < level; i++)
        {
            mWanted.get(i).setImageResource(R.drawable.ic_filled_star);
        }
    }

    public void UpdateHudIcon(int id)
    {
        // Id 0 hides the ammo text.
        mAmmo.setVisibility((id == 0 ? View.GONE : View.VISIBLE));

        Resources resources = NvEventQueueActivity.getInstance().getResources();
        // The icon is found by name, e.g. id 24 looks up drawable ic_gun_24; getIdentifier returns
        // 0 when no such drawable exists.
        String name = new Formatter().format("ic_gun_%d", id).toString();
        String pkgName = NvEventQueueActivity.getInstance().getPackageName();
        mWeapon.setImageResource(resources.getIdentifier(name, "drawable", pkgName));
    }

    public ConstraintLayout getInputLayout() {
        return mInputLayout;
    }
}
