/*
 * Shows or hides a view either at once or by a 300 ms alpha fade.
 */
package com.ixbevia.game.custom.util;

import android.view.View;

public class Utils {
    private static final long FADE_DURATION = 300;

    public static void ShowLayout(View view, boolean isAnimation) {
        // Cancelling first stops a running hide fade, whose end action would otherwise set the
        // view GONE after it had been shown.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (isAnimation) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(FADE_DURATION).start();
        } else {
            view.setAlpha(1f);
        }
    }

    public static void HideLayout(View view, boolean isAnimation) {
        view.animate().cancel();
        if (isAnimation) {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(() -> view.setVisibility(View.GONE)).start();
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
