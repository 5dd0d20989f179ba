/*
 * Pages through its adapter on a timer: a posted Runnable moves to the next item and re-posts
 * itself every INTERVAL milliseconds while playing. start() arms the cycle once, and play() and
 * pause() switch it on and off. Touches, pause and detaching cancel the pending step; touch
 * release and reattaching re-post it through schedule(), which keeps at most one step queued.
 * Drawing can add a dark band, and a linked refresh layout is disabled while pages move.
 */
package com.lorrelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that turns to the next page every few seconds once started, stops while touched
 * or paused, and keeps a related SwipeRefreshLayout from taking horizontal drags.
 */
public class AutoViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private boolean mStarted;
    private boolean mPlaying;
    private boolean mShadow = true;
    private final Paint mShadowPaint = new Paint();

    /**
     * Wraps from the last page to the first, e.g. with 3 pages item 2 goes to (2 + 1) % 3 = 0;
     * with zero or one page it only re-posts.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            schedule();
        }
    };

    public AutoViewPager(Context context) {
        this(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowPaint.setColor(Color.argb(0x40, 0, 0, 0));
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public void enableShadow(boolean enable) {
        mShadow = enable;
        setWillNotDraw(!enable);
        invalidate();
    }

    public void start() {
        mStarted = true;
        play();
    }

    /**
     * Does nothing until start() has run once; pause() leaves mStarted set, so a later play()
     * resumes.
     */
    public void play() {
        if (!mStarted) return;
        mPlaying = true;
        schedule();
    }

    public void pause() {
        mPlaying = false;
        removeCallbacks(mNext);
    }

    public void setRelateSwipe(final SwipeRefreshLayout swipe) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                swipe.setEnabled(state == SCROLL_STATE_IDLE);
            }
        });
    }

    private void schedule() {
        // Removing first means repeated calls never stack several pending steps.
        removeCallbacks(mNext);
        if (mPlaying) {
            postDelayed(mNext, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A press cancels the step so the page does not turn under the finger; release posts a
            // full new interval.
            removeCallbacks(mNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadow) {
            int h = getHeight();
            // Covers the bottom quarter, e.g. height 400 gives 300 to 400; adding getScrollX keeps
            // the band over the visible area as the pages scroll.
            canvas.drawRect(getScrollX(), h - h / 4f, getScrollX() + getWidth(), h, mShadowPaint);
        }
    }
}
