/*
 * Runs the app's start once under Robolectric and prints it without asserting anything: the splash
 * screen's visible texts in view-tree order, then the class of the next activity it started.
 */
package com.ixbevia.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevia.game.launcher.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does Android's part and no more. It grants the storage permission as a user would,
 * starts the launcher activity, runs the main looper until idle, and prints what the screen shows
 * and which activity the app opened next.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted before the splash is built, so the screen finds it already
        // held.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs what the splash posted to the main thread before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView());
        Intent next = shadowOf(application).getNextStartedActivity();
        // An intent without a component is printed whole.
        System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent() != null
                ? next.getComponent().getClassName() : next.toString()));
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree; buttons are TextViews too, so their
        // labels print as well.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
