// Stand-in for the StoriesProgressView library (not served by the registries here): one progress
// segment per story; each story runs for its duration on the main looper, then the listener hears
// onNext, or onComplete after the last story.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StoriesProgressView extends LinearLayout {
    private static final int SEGMENT_MAX = 1000;
    private static final long TICK = 50L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private StoriesListener mListener;
    private long mStoryDuration = 2000L;
    private long mElapsed;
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
        mElapsed = 0;
        mHandler.postDelayed(mTick, TICK);
    }

    /** Fills the current segment as its story's time goes by. */
    private void tick() {
        mElapsed += TICK;
        if (mCurrent < getChildCount()) {
            ((ProgressBar) getChildAt(mCurrent)).setProgress((int) (SEGMENT_MAX * Math.min(mElapsed, mStoryDuration) / mStoryDuration));
        }
        if (mElapsed >= mStoryDuration) next();
        else mHandler.postDelayed(mTick, TICK);
    }

    private void stop() {
        mHandler.removeCallbacks(mTick);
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
