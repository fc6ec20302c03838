// Stand-in for the StoriesProgressView library (not served by the registries here): one progress
// segment per story; each story runs for its duration on the main looper, then the listener hears
// onNext, or onComplete after the last story.
package jp.shts.android.storiesprogressview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StoriesProgressView extends LinearLayout {
    private static final int SEGMENT_MAX = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStoryEnd = this::next;
    private StoriesListener mListener;
    private ObjectAnimator mAnimator;
    private long mStoryDuration = 2000L;
    private int mCurrent;

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        removeAllViews();
        for (int i = 0; i < storiesCount; i++) {
            ProgressBar segment = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            segment.setMax(SEGMENT_MAX);
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setStoryDuration(long duration) {
        mStoryDuration = duration;
    }

    public void setStoriesListener(StoriesListener listener) {
        mListener = listener;
    }

    public void startStories(int from) {
        mCurrent = from;
        play();
    }

    /** Ends the current story at once. */
    public void skip() {
        next();
    }

    /** Steps back one story and restarts it. */
    public void reverse() {
        if (mCurrent > 0) mCurrent--;
        play();
        if (mListener != null) mListener.onPrev();
    }

    public void destroy() {
        stop();
    }

    private void play() {
        stop();
        for (int i = 0; i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(i < mCurrent ? SEGMENT_MAX : 0);
        }
        if (mCurrent < getChildCount()) {
            mAnimator = ObjectAnimator.ofInt(getChildAt(mCurrent), "progress", 0, SEGMENT_MAX);
            mAnimator.setDuration(mStoryDuration);
            mAnimator.start();
        }
        mHandler.postDelayed(mStoryEnd, mStoryDuration);
    }

    private void stop() {
        mHandler.removeCallbacks(mStoryEnd);
        if (mAnimator != null) mAnimator.cancel();
    }

    private void next() {
        if (mCurrent + 1 >= getChildCount()) {
            stop();
            if (mCurrent < getChildCount()) ((ProgressBar) getChildAt(mCurrent)).setProgress(SEGMENT_MAX);
            if (mListener != null) mListener.onComplete();
            return;
        }
        mCurrent++;
        play();
        if (mListener != null) mListener.onNext();
    }
}
