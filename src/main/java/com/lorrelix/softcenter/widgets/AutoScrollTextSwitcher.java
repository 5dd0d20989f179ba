/*
 * Shows a list of strings one at a time in two MarqueeTextView children, and each child calls
 * onScrollEnd when its text has finished scrolling. That call makes an inner Handler post a
 * message, which writes the next string into the hidden child and slides it in. The handler holds
 * a copy of the list, a running index and a stop flag: setTextList resets all three and shows the
 * first string at once, while stop blocks further switches. The handler reaches the view only
 * through a weak reference.
 */
package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import com.lorrelix.softcenter.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoScrollTextSwitcher extends ViewSwitcher implements MarqueeTextView.ScrollListener {
    private ActionHandler handler;
    private static final int SWITCH_TIME_DUR = 8 * 1000;
    private static final int SWITCH_ANIM_DUR = 300;

    public AutoScrollTextSwitcher(Context context) {
        this(context, null);
    }

    public AutoScrollTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new ActionHandler(this);
        setupAnim();
        // A ViewSwitcher calls the factory for each of its two children, and both register this
        // view as their scroll listener, which is what keeps the rotation going.
        setFactory(() -> {
            MarqueeTextView textView = (MarqueeTextView) LayoutInflater.from(context).inflate(R.layout.item_marquee, AutoScrollTextSwitcher.this, false);
            textView.setScrollListener(AutoScrollTextSwitcher.this);
            return textView;
        });
    }

    private void setupAnim() {
        // Both moves are 300 px on the y axis: new text rises from 300 px below its place, and old
        // text leaves 300 px upward, each over SWITCH_ANIM_DUR ms.
        Animation animIn = new TranslateAnimation(0, 0, 300, 0);
        animIn.setDuration(SWITCH_ANIM_DUR);
        animIn.setInterpolator(new AccelerateInterpolator());
        Animation animOut = new TranslateAnimation(0, 0, 0, -300);
        animOut.setDuration(SWITCH_ANIM_DUR);
        animOut.setInterpolator(new AccelerateInterpolator());

        setInAnimation(animIn);
        setOutAnimation(animOut);
    }

    public void setText(String text) {
        // getNextView returns the child that is off screen, so the text is written there before
        // showNext animates it in.
        MarqueeTextView text1 = (MarqueeTextView) getNextView();
        text1.setText(text);
        showNext();
    }


    public void setTextList(List<String> labels) {
        handler.setTextList(labels);
    }

    public void setSwitchListener(SwitcherListener l) {
        handler.setSwitcherListener(l);
    }

    public void stop() {
        handler.stop();
    }

    @Override
    public void onScrollEnd() {
        handler.next();

    }

    private static class ActionHandler extends Handler {
        private WeakReference<AutoScrollTextSwitcher> mViewRef;
        private List<String> mLabels;
        private int mCurrentId;
        private boolean mStopped;
        private SwitcherListener mSwitcherListener;

        ActionHandler(AutoScrollTextSwitcher view) {
            mViewRef = new WeakReference<>(view);
            mLabels = new ArrayList<>();
        }

        private void setSwitcherListener(SwitcherListener switcherListener) {
            mSwitcherListener = switcherListener;
        }

        private void setTextList(List<String> labels) {
            mLabels.clear();
            mLabels.addAll(labels);
            // Set to -1 so that the first next() raises it to 0 and shows the first string; the
            // caller's list is copied, so later changes to that list are not seen.
            mCurrentId = -1;
            mStopped = false;
            next();
        }

        private void next() {
            if (!mStopped) {
                sendEmptyMessage(0);
            }
        }

        private void stop() {
            // The flag stops later scroll ends from queuing switches, and message 1 clears the
            // switch messages still pending when it is handled.
            mStopped = true;
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoScrollTextSwitcher atv = mViewRef.get();
            int what = msg.what;
            // If the view has been collected, or message 1 arrives, pending switch messages are
            // dropped. With an empty list nothing is shown, so no scroll end arrives and the
            // rotation waits for a new list.
            if (atv == null || what == 1) {
                removeMessages(0);
                return;
            }
            if (what == 0 && mLabels.size() > 0) {
                mCurrentId++;
                // The index wraps with modulo: with 3 labels, counts 0, 1, 2 and 3 pick labels 0,
                // 1, 2 and 0.
                String text = mLabels.get(mCurrentId % mLabels.size());
                atv.setText(text);
                if (mSwitcherListener != null) {
                    mSwitcherListener.onSwitch(text);
                }
            }
        }
    }

    public interface SwitcherListener {
        void onSwitch(String text);
    }
}
