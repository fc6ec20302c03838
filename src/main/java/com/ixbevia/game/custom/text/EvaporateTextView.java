/*
 * Swaps a TextView's text in two chained 150 ms property animations, the second started from the
 * first one's end action, and tells the listener only once the second has finished.
 */
package com.ixbevia.game.custom.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose new text evaporates in: the old text fades out rising, the new one fades in
 * rising into place, and then the listener is told.
 */
public class EvaporateTextView extends TextView {
    private static final long HALF_DURATION = 150;

    public interface AnimationListener {
        void onAnimationEnd(EvaporateTextView textView);
    }

    private AnimationListener mAnimationListener;

    public EvaporateTextView(Context context) {
        super(context);
    }

    public EvaporateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    public void animateText(CharSequence text) {
        // The rise is half the text size in pixels: with 32 px text the old text leaves 16 px
        // upward and the new one enters from 16 px below.
        float rise = getTextSize() / 2;
        // Cancelling stops a running swap, and a cancelled animation skips its end action, so an
        // interrupted call neither sets its text nor reaches the listener.
        animate().cancel();
        animate().alpha(0f).translationY(-rise).setDuration(HALF_DURATION).withEndAction(() -> {
            setText(text);
            setTranslationY(rise);
            animate().alpha(1f).translationY(0f).setDuration(HALF_DURATION).withEndAction(() -> {
                if (mAnimationListener != null) mAnimationListener.onAnimationEnd(this);
            }).start();
        }).start();
    }
}
