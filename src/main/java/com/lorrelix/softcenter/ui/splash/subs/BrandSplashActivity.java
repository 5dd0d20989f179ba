/*
 * The brand splash reads a KeyAppMeta from its intent and shows one of two screens. With no meta,
 * it shows the built-in brand drawable and runs the default countdown. With a meta, it loads the
 * meta's brand image, using the same drawable as fallback, and counts down for the meta's own
 * number of seconds. Only when the meta carries an app meta does a tap open that app's detail
 * screen.
 */
package com.lorrelix.softcenter.ui.splash.subs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.KeyAppMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.ui.detail.DetailActivity;

/**
 * The brand screen: the recommended app's brand image (a tap opens the app's detail), or the
 * plain brand while there is no config; counts down to the main screen.
 */
public class BrandSplashActivity extends SplashSubActivity {

    private static final String EXTRA_META = "extra_key_app_meta";

    public static void startBrandSplash(Activity activity, KeyAppMeta meta) {
        activity.startActivity(new Intent(activity, BrandSplashActivity.class).putExtra(EXTRA_META, meta));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_sub);
        KeyAppMeta meta = getIntent().getParcelableExtra(EXTRA_META);
        ImageView image = findViewById(R.id.image);
        if (meta == null) {
            image.setImageResource(R.drawable.splash_brand);
            // Zero makes countDown fall back to Constants.COUNT_DOWN_TIME.
            countDown(0);
            return;
        }
        ImageLoader.loadWebLoadingIcon(image, meta.getBrandImgUrl(), R.drawable.splash_brand);
        if (meta.getAppMeta() != null) {
            image.setOnClickListener(v -> {
                // The position is the page enum's name in lower case. This screen is then finished
                // instead of going to main, and onDestroy stops the pending countdown ticks.
                DetailActivity.startDetail(this, getPage().name().toLowerCase(), meta.getAppMeta().getAppId(), false, true);
                finish();
            });
        }
        // A meta countdown of zero or less also falls back to the default length.
        countDown(meta.getCountdown());
    }
}
