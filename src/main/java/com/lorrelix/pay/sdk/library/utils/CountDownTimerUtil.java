/*
 * Abstract countdown that calls onTick at a fixed interval and onFinish when the duration has
 * elapsed, measured on elapsedRealtime so wall-clock changes do not shift it. start records the
 * end time and posts a message; the handler then reschedules itself until the end, and cancel
 * stops it by setting a flag and dropping queued messages. Both callbacks run on the thread whose
 * Looper the handler was bound to when the object was constructed.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

public abstract class CountDownTimerUtil {

    private static final int MSG = 1;


    private final long mMillisInFuture;

    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    private CountTimeHandler mHandler = new CountTimeHandler(this);


    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }


    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }


    public final synchronized CountDownTimerUtil start() {
        mCancelled = false;
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }


    public abstract void onTick(long millisUntilFinished);


    public abstract void onFinish();


    private static class CountTimeHandler extends Handler {

        private WeakReference<CountDownTimerUtil> mUtils;

        private CountTimeHandler(CountDownTimerUtil utils) {
            mUtils = new WeakReference<CountDownTimerUtil>(utils);
        }

        @Override
        public void handleMessage(Message msg) {
            CountDownTimerUtil countDownTimerUtil = mUtils.get();
            if (countDownTimerUtil == null)
                return;
            // Locks the same monitor as start and cancel, so a cancel cannot land between the flag
            // check and the callback.
            synchronized (countDownTimerUtil) {
                if (countDownTimerUtil.mCancelled)
                    return;
                final long millisLeft = countDownTimerUtil.mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    countDownTimerUtil.onFinish();
                } else if (millisLeft < countDownTimerUtil.mCountdownInterval) {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    countDownTimerUtil.onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownTimerUtil.mCountdownInterval - SystemClock.elapsedRealtime();
                    // Skips whole missed intervals: with a 1000 ms interval, an onTick taking 2300
                    // ms gives -1300, then -300, then a 700 ms delay.
                    while (delay < 0)
                        delay += countDownTimerUtil.mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
            super.handleMessage(msg);
        }
    }
}
