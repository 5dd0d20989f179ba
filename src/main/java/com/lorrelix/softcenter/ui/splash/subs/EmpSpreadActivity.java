/*
 * The spread screen loads the meta's background image and sizes and places the shared layout's
 * button from screen fractions. When the meta carries an app meta, a tap on the button hands that
 * app to PackageManager's auto action and moves on to the main screen. Either way, the countdown
 * from the meta leads to main.
 */
package com.lorrelix.softcenter.ui.splash.subs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.KeyAppMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.PackageManager;

/**
 * The key app's spread: its full-screen image with a button placed by the meta's fractions; the
 * button downloads (or opens) the app. Counts down to the main screen.
 */
public class EmpSpreadActivity extends SplashSubActivity {

    private static final String EXTRA_META = "extra_key_app_meta";

    public static void startEmpSpread(Activity activity, KeyAppMeta meta) {
        activity.startActivity(new Intent(activity, EmpSpreadActivity.class).putExtra(EXTRA_META, meta));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_sub);
        KeyAppMeta meta = getIntent().getParcelableExtra(EXTRA_META);
        // The meta is read here without a null check, so it must be present in the intent.
        ImageLoader.loadWebLoadingIcon(findViewById(R.id.image), meta.getBgImgUrl(), R.drawable.splash_brand);
        ImageView button = findViewById(R.id.button);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The cast needs the button's parent to be a FrameLayout. The params are changed in place,
        // and the next layout pass applies them.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Width comes from the screen width and top margin from the screen height. For example,
        // 1080 px wide at 0.5 gives 540 px, and 1920 px high at 0.25 puts the button 480 px down.
        lp.width = (int) (dm.widthPixels * meta.getBtWidthPercent());
        lp.topMargin = (int) (dm.heightPixels * meta.getBtVerticalPercent());
        // Only this variant makes the shared layout's button visible.
        button.setVisibility(View.VISIBLE);
        ImageLoader.loadWebLoadingIcon(button, meta.getButtonImgUrl(), R.drawable.splash_button);
        if (meta.getAppMeta() != null) {
            button.setOnClickListener(v -> {
                // The action is started, then the screen moves on to main at once without waiting
                // for it.
                PackageManager.get().create().meta(meta.getAppMeta()).pos(getPage().name().toLowerCase()).autoAction();
                toMain();
            });
        }
        countDown(meta.getCountdown());
    }
}
