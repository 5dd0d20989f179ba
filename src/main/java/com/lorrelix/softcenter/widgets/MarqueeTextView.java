/*
 * Scrolls one line of text inside a horizontal scroll view and reports when it is done. setText
 * resets the state and asks for a jump. The next layout jumps to the right end and starts run 2 s
 * later. On its first call, run works out how far the text overflows the inner width, then steps 3
 * px left every 21 ms until that distance is used up. The ScrollListener is told when the text
 * fits or when the stepping ends.
 */
package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.softcenter.R;

public class MarqueeTextView extends HorizontalScrollView implements Runnable {
    private static final String TAG    = MarqueeTextView.class.getSimpleName();
    private              TextView          mText;
    private              int               mScrolledLength;
    private              boolean           mRequestFullScroll;
    private              ScrollListener    mScrollListener;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View item = LayoutInflater.from(context).inflate(R.layout.item_of_marquee, this, true);
        mText     = (TextView) item.findViewById(R.id.text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setText(String text) {
        // A scroll still pending or running for the old text stops here.
        removeCallbacks(this);
        mRequestFullScroll = true;
        // -1 means run has not yet measured the overflow for this text.
        mScrolledLength    = -1;
        mText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Waits for layout so the new text has been measured before jumping to the end and
        // scheduling run.
        if (mRequestFullScroll) {
            fullScroll(FOCUS_RIGHT);
            postDelayed(this, 2000);
            mRequestFullScroll = false;
        }
    }

    public void setScrollListener(ScrollListener l) {
        mScrollListener = l;
    }


    @Override
    public void run() {
        Layout layout = mText.getLayout();
        if (layout != null) {
            float textLength = layout.getLineWidth(0);
            int containerLength = getWidth() - getPaddingLeft() - getPaddingRight();
            if (mScrolledLength == -1) {
                // Measured once per text: a 500 px line in a 320 px inner width gives 180, covered
                // in 60 steps of 3 px over about 1.26 s.
                mScrolledLength = (int) (textLength - containerLength);
            }
            LogManager.d(TAG, "textLength:" + textLength + ", containerLength:" + containerLength + ",scrolled:" + mScrolledLength);
            // Text that fits does not move; the listener is told after a 2 s pause.
            if(textLength < containerLength) {
                postDelayed(() -> {
                    if(mScrollListener != null) {
                        mScrollListener.onScrollEnd();
                    }
                }, 2000);

            }else {

                if(mScrolledLength > 0) {
                    mScrolledLength -= 3;
                    scrollBy(-3, 0);
                    // Clamped to 0 so that, on the next run, a last step past zero goes to the
                    // else branch and ends the loop.
                    if(mScrolledLength < 0) {
                        mScrolledLength = 0;
                    }
                    postDelayed(this, 21);
                    LogManager.d(TAG, "scroll by 5");
                } else {
                    if(mScrollListener != null) {
                        mScrollListener.onScrollEnd();
                    }

                    LogManager.d(TAG, "scroll end");
                }
            }
        }
    }


    public interface ScrollListener {
        void onScrollEnd();
    }
}
