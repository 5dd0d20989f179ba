/*
 * Hosts a web page in a pull-to-refresh container, with a loading overlay and an error view. A
 * Builder packs the page, url and display options into fragment arguments, and create attaches
 * them. onCreate rebuilds a Builder from those arguments, onCreateView builds the views and a
 * NestedScrollWebView, and onActivityCreated wires a JsBindManager and starts loading.
 * JsBindManager reports back through the LoadPageListener callbacks, which hide the overlay, show
 * the error view or send load-time statistics keyed by the url.
 */
package com.lorrelix.softcenter.ui.webhome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.web.JsBindManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.widgets.NestedScrollWebView;

import java.lang.ref.WeakReference;

/**
 * 用于包含WebView的自管理界面
 */
public class WebBrowseFragment extends PagerFragment
        implements SwipeRefreshLayout.OnRefreshListener, JsBindManager.LoadPageListener, View.OnClickListener {
    private NestedScrollWebView mWebView;
    protected Builder mBuilder;
    private SwipeRefreshLayout mRefreshLayout;
    private ViewGroup mErrorContainer;
    private ViewGroup mGameLoadingProgress;
    private JsBindManager mJsBindManager;
    /**
     * Set once the overlay is hidden; onDestroy uses it to tell an abandoned load from a finished
     * one.
     */
    private boolean mHideProgress;
    /**
     * Creation time in milliseconds, the base for the whole-second load times in hideProgress and
     * onDestroy.
     */
    private long startUpTimestamp;
    /**
     * Limits the remain report with false to one per fragment, even though hideProgress can run
     * many times.
     */
    private boolean mReportedH5LoadRemain;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUpTimestamp = System.currentTimeMillis();
        Bundle bundle = getArguments();
        // The arguments must be the bundle written by Builder.build; reading a missing bundle
        // throws in the Builder constructor.
        mBuilder = getBuilder(bundle);
        // Both reports go out with true at creation; hideProgress later sends the remain report
        // again with false.
        CompatStatics.reportH5LoadResult(mBuilder.mUrl, true);
        CompatStatics.reportH5LoadRemain(mBuilder.mUrl, true);
    }

    /**
     * Overridable so a subclass can rebuild its own Builder subtype from the same bundle.
     */
    protected Builder getBuilder(Bundle bundle) {
        return new Builder(bundle);
    }

    @Override
    public Pages getPage() {
        return mBuilder.mPages;
    }

    protected int getLayoutResourceId() {
        return R.layout.fragment_web_browse;
    }

    @Override
    public
    @NonNull
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutResourceId(), container, false);
        mErrorContainer = (ViewGroup) view.findViewById(R.id.error_container);
        mGameLoadingProgress = (ViewGroup) view.findViewById(R.id.game_load_progress);
        LinearLayout loadingProgress = (LinearLayout) view.findViewById(R.id.loading_progress_dot);
        // The dot animator is kept as the overlay's tag, so showProgress and hideProgress can
        // reach it without another field.
        mGameLoadingProgress.setTag(new DotProgress(loadingProgress));
        // This runs before the web view exists, which is fine because showProgress touches only
        // the error container and the overlay found above.
        showProgress();
        FrameLayout container2 = (FrameLayout) view.findViewById(R.id.webView_container);
        View container2Child = inflater.inflate(R.layout.web_container, container2, false);
        container2.addView(container2Child);
        // Built with the application context and added in code to the refresh layout inflated from
        // web_container.
        mWebView = new NestedScrollWebView(BaseApp.sContext);
        mRefreshLayout = (SwipeRefreshLayout) container2Child.findViewById(R.id.refresh_layout);
        mRefreshLayout.addView(mWebView);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnabled(mBuilder.mEnablePullRefresh);
        ImageView loading_icon = (ImageView) view.findViewById(R.id.loading_icon);
        TextView loading_title = (TextView) view.findViewById(R.id.loading_title);
        if (!TextUtils.isEmpty(mBuilder.mLoadingTitle)) {
            loading_title.setText(mBuilder.mLoadingTitle);
        } else {
            loading_title.setVisibility(View.GONE);
        }
        String loadingIconUrl = mBuilder.mLoadingIcon;
        // An empty value or the launcher marker shows the app icon, and the gif marker shows the
        // bundled loading drawable. Any other value is treated as an image url and loaded with the
        // app icon passed as its default.
        if (TextUtils.isEmpty(loadingIconUrl) || TextUtils.equals(loadingIconUrl,
                Builder.DEFAULT_LOADING_ICON_LAUNCHER)) {
            loading_icon.setImageResource(R.drawable.ic_launcher);
        } else if (TextUtils.equals(loadingIconUrl, Builder.DEFAULT_LOADING_ICON_GIF)) {
            loading_icon.setImageResource(R.drawable.web_loading);
        } else {
            ImageLoader.loadWebLoadingIcon(loading_icon, loadingIconUrl, R.drawable.ic_launcher);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, once the activity exists; until this field is set, load does nothing.
        mJsBindManager = getJsBindManager(mWebView);
        mJsBindManager.setPullRefreshView(mRefreshLayout);
        mJsBindManager.setLoadPageListener(this);
        load();
    }

    /**
     * Public so a subclass can supply another manager; the game flag and cache max age come from
     * the Builder.
     */
    public JsBindManager getJsBindManager(WebView webView) {
        return new JsBindManager(this, webView, mBuilder.mUrl,
                mBuilder.mISGame, mBuilder.mMaxAge);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mJsBindManager != null) {
            mJsBindManager.destroy();
        }
        if (!mHideProgress) {
            // Whole seconds, truncated: 2,999 ms gives 2. This is reported as a cancel only if the
            // overlay was never hidden.
            int at = (int) ((System.currentTimeMillis() - startUpTimestamp) / 1000);
            CompatStatics.h5LoadTime("use_cancel", mBuilder.mUrl, at);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the original Builder url, not the page the view has moved to, and clears the
        // spinner at once rather than when the page finishes.
        load();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public void load() {
        if (mJsBindManager != null) {
            mJsBindManager.loadUrl(mBuilder.mUrl);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String msg, String failingUrl) {
        // The error view stays up until showProgress hides it; a click on it reaches onClick,
        // which reloads.
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorContainer.setOnClickListener(this);
    }

    @Override
    public void showProgress() {
        mErrorContainer.setVisibility(View.GONE);
        mGameLoadingProgress.setVisibility(View.VISIBLE);
        Object tag = mGameLoadingProgress.getTag();
        if (tag != null && tag instanceof DotProgress) {
            ((DotProgress) tag).start();
        }
    }

    @Override
    public void hideProgress() {
        mHideProgress = true;
        mGameLoadingProgress.setVisibility(View.GONE);
        Object tag = mGameLoadingProgress.getTag();
        if (tag != null && tag instanceof DotProgress) {
            ((DotProgress) tag).stop();
        }
        // The success time is sent on every call, while the remain report is guarded by its flag.
        int at = (int) ((System.currentTimeMillis() - startUpTimestamp) / 1000);
        CompatStatics.h5LoadTime("loading_succeed", mBuilder.mUrl, at);
        if (!mReportedH5LoadRemain) {
            CompatStatics.reportH5LoadRemain(mBuilder.mUrl, false);
            mReportedH5LoadRemain = true;
        }
    }

    @Override
    public void progress(int newProgress) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_container) {
            onRefresh();
        }
    }

    @Override
    public void setVisible(Boolean visible) {
        if (mJsBindManager != null) {
            mJsBindManager.setVisible(visible);
        }
    }

    public NestedScrollWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onPageFinished() {
        if (!mBuilder.mHasJsClose) {
            hideProgress();
        }
    }

    public JsBindManager getJsBindManager() {
        return mJsBindManager;
    }

    /**
     * Collects the page, url and display options, writes them to the Bundle used as fragment
     * arguments, and reads them back through the protected Bundle constructor. The keys used in
     * build and in that constructor must match.
     */
    public static class Builder {
        public static final String DEFAULT_LOADING_ICON_LAUNCHER = "launcher_icon_for_loading";
        public static final String DEFAULT_LOADING_ICON_GIF = "gif_icon_for_loading";

        private static final String PAGE = "page";
        private static final String URL = "url";
        private static final String ENABLE_REFRESH = "enable_refresh";
        private static final String JS_CLOSE = "js_close";
        private static final String LOADING_TITLE = "loading_title";
        private static final String LOADING_ICON = "loading_icon";
        private static final String MAX_AGE = "max_age";
        private static final String IS_GAME = "IS_GAME";
        private Pages mPages;
        private String mUrl;
        private boolean mEnablePullRefresh;
        private boolean mHasJsClose;
        private String mLoadingTitle;
        private String mLoadingIcon;
        private int mMaxAge;
        private boolean mISGame;

        /**
         * Throws at once on a null page or an empty url. The defaults are pull refresh on, JS
         * close on, not a game, no title, the launcher icon and a max age of 7200.
         */
        public Builder(Pages pages, String url) {
            if (pages == null) {
                throw new RuntimeException("page can't be null");
            }
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("Load url can't be null");
            }
            this.mPages = pages;
            this.mUrl = url;
            this.mEnablePullRefresh = true;
            this.mHasJsClose = true;
            this.mISGame = false;
            this.mLoadingTitle = "";
            this.mLoadingIcon = DEFAULT_LOADING_ICON_LAUNCHER;
            mMaxAge = 7200;
        }

        public Builder setEnablePullRefresh(boolean enablePullRefresh) {
            this.mEnablePullRefresh = enablePullRefresh;
            return this;
        }

        public Builder setHasJsClose(boolean hasJsClose) {
            this.mHasJsClose = hasJsClose;
            return this;
        }

        public Builder setLoadingTitle(String loadingTitle) {
            this.mLoadingTitle = loadingTitle;
            return this;
        }

        public Builder setLoadingIcon(String loadingIcon) {
            this.mLoadingIcon = loadingIcon;
            return this;
        }

        public Builder setMaxAge(int maxAge) {
            mMaxAge = maxAge;
            return this;
        }

        public Builder setGame(boolean game) {
            mISGame = game;
            return this;
        }

        public WebBrowseFragment create() {
            WebBrowseFragment browseFragment = newInst();
            browseFragment.setArguments(build());
            if (!QbSdk.isTbsCoreInited()) {
                // Fall back to the system WebView while the x5 core is not initialized
                QbSdk.forceSysWebView();
            }
            return browseFragment;
        }

        protected WebBrowseFragment newInst() {
            return new WebBrowseFragment();
        }

        protected Bundle build() {
            Bundle bundle = new Bundle();
            // The page is stored by enum name and restored with Pages.valueOf, so renaming a Pages
            // constant breaks fragments restored from saved state.
            bundle.putString(PAGE, mPages.name());
            bundle.putString(URL, mUrl);
            bundle.putBoolean(ENABLE_REFRESH, mEnablePullRefresh);
            bundle.putBoolean(JS_CLOSE, mHasJsClose);
            bundle.putString(LOADING_TITLE, mLoadingTitle);
            bundle.putString(LOADING_ICON, mLoadingIcon);
            bundle.putInt(MAX_AGE, mMaxAge);
            bundle.putBoolean(IS_GAME, mISGame);
            return bundle;
        }

        protected Builder(Bundle bundle) {
            // Missing keys give null strings, false and 0, but a missing page key makes valueOf
            // throw on null.
            mPages = Pages.valueOf(bundle.getString(PAGE));
            mUrl = bundle.getString(URL);
            mEnablePullRefresh = bundle.getBoolean(ENABLE_REFRESH);
            mHasJsClose = bundle.getBoolean(JS_CLOSE);
            mLoadingTitle = bundle.getString(LOADING_TITLE);
            mLoadingIcon = bundle.getString(LOADING_ICON);
            mMaxAge = bundle.getInt(MAX_AGE);
            mISGame = bundle.getBoolean(IS_GAME);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the manager, whatever the request code.
        mJsBindManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Animates the dot row on the main looper. Each run marks one child dark and the rest light,
     * then reschedules itself one second later. The row is held weakly, so once the view is
     * collected, runs stop rescheduling.
     */
    private static class DotProgress implements Runnable {
        private Handler mHandler;
        private WeakReference<LinearLayout> mContainerRef;
        private int mCurrent;

        private DotProgress(LinearLayout loadingProgress) {
            this.mContainerRef = new WeakReference<>(loadingProgress);
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            LinearLayout container = mContainerRef.get();
            if (container != null) {
                int childCount = container.getChildCount();
                // Increments and then wraps, so after start, a row of three dots shows 1, 2, 0, 1.
                // The row needs at least one child for the modulo to work, and every child must be
                // an ImageView.
                mCurrent = ++mCurrent % childCount;
                for (int i = 0; i < childCount; i++) {
                    ImageView imageView = (ImageView) container.getChildAt(i);
                    imageView.setImageResource(mCurrent == i ? R.drawable.h5_game_loader_progress_dark :
                            R.drawable.h5_game_loader_progress_light);
                }
                mHandler.postDelayed(this, 1000);
            }
        }

        public void start() {
            // Removing pending runs first keeps repeated showProgress calls from stacking timers.
            // Resetting mCurrent after post still takes effect, because the posted run executes
            // later.
            stop();
            mHandler.post(this);
            mCurrent = 0;
        }

        private void stop() {
            mHandler.removeCallbacks(this);
        }
    }
}
