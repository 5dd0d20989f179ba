/*
 * A subclass sets its layout and then calls countDown, which shows the remaining seconds on
 * R.id.count_down. That view then re-posts itself through one Handler once a second until the
 * count reaches zero. Every exit goes through toMain, whether it is a tap on the counter, the
 * timeout, or a subclass's own button. toMain does nothing once the activity is finishing, so main
 * is started only once. onDestroy drops any pending tick.
 */
package com.lorrelix.softcenter.ui.splash.subs;

import android.os.Handler;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;

/**
 * What the splash variants share: a countdown on R.id.count_down (a tap skips it) that goes on to
 * the main screen.
 */
abstract class SplashSubActivity extends PagerActivity implements Runnable {

    /**
     * The Handler is created with the activity on the main thread, so each tick runs there.
     */
    private final Handler mHandler = new Handler();
    private TextView mCountDown;
    private int mSeconds;

    /** Starts the countdown; seconds <= 0 takes Constants.COUNT_DOWN_TIME. */
    protected void countDown(int seconds) {
        // The layout must already be set and must hold R.id.count_down.
        mCountDown = findViewById(R.id.count_down);
        mCountDown.setOnClickListener(v -> toMain());
        mSeconds = seconds > 0 ? seconds : Constants.COUNT_DOWN_TIME;
        run();
    }

    @Override
    public void run() {
        if (mSeconds <= 0) {
            toMain();
            return;
        }
        // The text shows the value and then decrements it. With 3 seconds, it shows 3, 2 and 1,
        // and the fourth run, three seconds in, finds 0 and goes to main.
        mCountDown.setText(BusinessUtil.getCountDownText(this, mSeconds--));
        mHandler.postDelayed(this, 1000);
    }

    protected void toMain() {
        // This guard prevents a second main screen when a tap and the timeout both fire.
        if (isFinishing()) return;
        MainActivity.startMainActivity(this, true);
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public Pages getPage() {
        return Pages.SPLASH;
    }
}
