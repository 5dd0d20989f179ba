package com.lorrelix.softcenter.ui.splash.subs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.LinkMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;

/**
 * The link (holiday) splash: its image; a tap opens the link's page, which goes back to the main
 * screen. Counts down to the main screen. With no link in the config it goes straight on.
 */
public class LinkActivity extends SplashSubActivity {

    private static final String EXTRA_META = "extra_link_meta";

    public static void startLink(Activity activity, LinkMeta meta) {
        if (meta == null) {
            MainActivity.startMainActivity(activity, true);
            return;
        }
        activity.startActivity(new Intent(activity, LinkActivity.class).putExtra(EXTRA_META, meta));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_sub);
        LinkMeta meta = getIntent().getParcelableExtra(EXTRA_META);
        ImageView image = findViewById(R.id.image);
        ImageLoader.loadWebLoadingIcon(image, meta.getBgImgUrl(), R.drawable.splash_brand);
        if (!TextUtils.isEmpty(meta.getLinkUrl())) {
            image.setOnClickListener(v -> {
                new WebBrowseActivity.Builder(this, meta.getLinkUrl()).setBackToMain(true).launcherWebPage();
                finish();
            });
        }
        countDown(0);
    }
}
