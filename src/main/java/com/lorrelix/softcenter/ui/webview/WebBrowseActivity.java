/*
 * Settings arrive as a WebMeta extra written by Builder. Failing that, they are built from the
 * intent's data URL with web back navigation on. An empty URL ends the screen at once. Otherwise
 * the screen sets its orientation and title and adds one WebBrowseFragment configured from the
 * meta and the max-age and game extras. The back press tries web history first, then lets the
 * page's JS binding veto closing. finish can first open the main screen or the IME tab.
 * Builder.launch picks between a new task, a started-for-result activity and a plain start.
 */
package com.lorrelix.softcenter.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.bean.meta.jsbean.WebMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.GlobalInterface;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.ui.webhome.WebBrowseFragment;
import com.lorrelix.softcenter.utils.SoftUtil;

/**
 * A web page or H5 game in its own screen, hosting a WebBrowseFragment. The settings come from
 * {@link Builder}; without them the intent's data URL is shown.
 */
public class WebBrowseActivity extends PagerActivity {
    /**
     * These keys are shared by Builder, which writes them, and onCreate, which reads them.
     */
    private static final String EXTRA_WEB_META = "extra_web_meta";
    private static final String EXTRA_MAX_AGE = "extra_max_age";
    private static final String EXTRA_IS_GAME = "extra_is_game";

    /**
     * The meta is null until onCreate runs, so finish and getMeta check for null.
     */
    private WebMeta mWebMeta;
    private WebBrowseFragment mFragment;

    /**
     * A subclass can override this to inflate another layout, but that layout must still hold
     * R.id.fragment, which onCreate looks up.
     */
    protected int getLayoutRes() {
        return R.layout.activity_web_browse;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        Intent intent = getIntent();
        // An intent that carries only a data URL, such as a VIEW intent, gets a fresh meta with
        // that URL and web back navigation turned on.
        mWebMeta = intent.getParcelableExtra(EXTRA_WEB_META);
        if (mWebMeta == null) {
            mWebMeta = new WebMeta();
            mWebMeta.url = intent.getDataString();
            mWebMeta.goback = true;
        }
        // A null or empty URL ends the screen. finish still applies backToMain here.
        if (TextUtils.isEmpty(mWebMeta.url)) {
            finish();
            return;
        }
        // 1 is landscape, 2 follows the sensor, anything else is portrait.
        setRequestedOrientation(mWebMeta.orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : mWebMeta.orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!TextUtils.isEmpty(mWebMeta.title)) {
            setTitle(mWebMeta.title);
        }
        // After recreation, the restored fragment is reused so a second one is not added.
        mFragment = (WebBrowseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (mFragment == null) {
            mFragment = new WebBrowseFragment.Builder(getPage(), mWebMeta.url)
                    .setHasJsClose(mWebMeta.jsClose)
                    .setEnablePullRefresh(mWebMeta.enableRefresh)
                    .setLoadingTitle(mWebMeta.loadingDesc)
                    .setLoadingIcon(mWebMeta.loadingIcon)
                    .setMaxAge(intent.getIntExtra(EXTRA_MAX_AGE, 7200))
                    .setGame(intent.getBooleanExtra(EXTRA_IS_GAME, false))
                    .create();
            // The fragment is added only when none was found above.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, mFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates within the page's web history only when goback is set and the view has
        // somewhere to go back to.
        if (mFragment != null && mFragment.getWebView() != null) {
            if (mWebMeta.goback && mFragment.getWebView().canGoBack()) {
                mFragment.getWebView().goBack();
                return;
            }
            // When a JS binding exists and reports it cannot finish, the back press is swallowed.
            if (mFragment.getJsBindManager() != null && !mFragment.getJsBindManager().isCanBackFinished()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // This runs for every finish, including the empty-URL exit and a normal back press. In the
        // IME build it opens the mini game tab instead of the main screen.
        if (mWebMeta != null && mWebMeta.backToMain) {
            if (SoftUtil.isIme()) {
                GlobalInterface.enterImeSettingTab(Constants.IME_TAB_MINI_GAME_CENTER);
            } else {
                MainActivity.startMainActivity(this, false);
            }
        }
        super.finish();
    }

    @Override
    public Pages getPage() {
        return Pages.WEB_HOME_PAGE;
    }

    @Override
    public String getMeta() {
        // The URL is returned, or null before onCreate has set the meta.
        return mWebMeta == null ? null : mWebMeta.url;
    }

    /**
     * The builder collects a WebMeta. Max age travels as its own extra and defaults to 7200, the
     * same value onCreate uses when that extra is absent.
     */
    public static class Builder {
        private final Context mContext;
        private final WebMeta mMeta = new WebMeta();
        private int mMaxAge = 7200;

        public Builder(Context context, String url) {
            mContext = context;
            mMeta.url = url;
        }

        public Builder setTitle(String title) {
            mMeta.title = title;
            return this;
        }

        public Builder setScreenDirection(int orientation) {
            mMeta.orientation = orientation;
            return this;
        }

        /**
         * A request code is used only when the context is an Activity and the code is above 0.
         */
        public Builder setRequestCode(int requestCode) {
            mMeta.requestCode = requestCode;
            return this;
        }

        public Builder setGoBack(boolean goBack) {
            mMeta.goback = goBack;
            return this;
        }

        public Builder setJsClose(boolean jsClose) {
            mMeta.jsClose = jsClose;
            return this;
        }

        public Builder setBackToMain(boolean backToMain) {
            mMeta.backToMain = backToMain;
            return this;
        }

        public Builder setEnableRefresh(boolean enableRefresh) {
            mMeta.enableRefresh = enableRefresh;
            return this;
        }

        public Builder setLoadingIcon(String loadingIcon) {
            mMeta.loadingIcon = loadingIcon;
            return this;
        }

        public Builder setLoadingTitle(String loadingTitle) {
            mMeta.loadingDesc = loadingTitle;
            return this;
        }

        public Builder setMaxAge(int maxAge) {
            mMaxAge = maxAge;
            return this;
        }

        /**
         * The intent carries the meta and max age but not the game flag, and it is built even for
         * an empty URL. Only launch checks the URL.
         */
        public Intent builder(Class<?> clz) {
            Intent intent = new Intent(mContext, clz);
            intent.putExtra(EXTRA_WEB_META, mMeta);
            intent.putExtra(EXTRA_MAX_AGE, mMaxAge);
            return intent;
        }

        public void launcherWebPage() {
            launch(builder(WebBrowseActivity.class));
        }

        /**
         * This is the same intent as a web page plus the game extra, which onCreate passes to the
         * fragment.
         */
        public void launcherGame() {
            launch(builder(WebBrowseActivity.class).putExtra(EXTRA_IS_GAME, true));
        }

        /**
         * An empty URL starts nothing. A non-Activity context always gets a new task and ignores
         * the request code. For example, with the application and code 5, the screen is started
         * plainly with FLAG_ACTIVITY_NEW_TASK.
         */
        private void launch(Intent intent) {
            if (TextUtils.isEmpty(mMeta.url)) {
                return;
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (mMeta.requestCode > 0) {
                ((Activity) mContext).startActivityForResult(intent, mMeta.requestCode);
            } else {
                mContext.startActivity(intent);
            }
        }
    }
}
