/*
 * Shows one app's detail screen: a top area with a video or a poster, an info panel, and a tabbed
 * pager whose selected tab decides which bottom button appears. Callers launch it through
 * startDetail, which packs the app data, the source location and the flags into the intent.
 * onCreate reads those extras, builds the presenter and the views, then either fills the views
 * from the passed AppMeta or asks the presenter to fetch the details by id. fillData populates the
 * views whichever way the data arrives. Any ExoPlayer built for a video is reset on pause and
 * released on destroy.
 */
package com.lorrelix.softcenter.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.umeng.analytics.MobclickAgent;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.DetailPagerAdapter;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.ExoVideoPlayerManager;
import com.lorrelix.softcenter.manager.GlobalInterface;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.impls.PlainAppViewHolder;
import com.lorrelix.textprogressbar.ContentProgressBar;

public class DetailActivity extends NavbarActivity implements DetailContract.View, ViewPager.OnPageChangeListener {
    private static String TAG = DetailActivity.class.getSimpleName();

    /**
     * Transition names given to the icon and the poster in initView; the key in a SharePair passed
     * to startDetail must equal one of these for the shared-element animation to find the matching
     * view here.
     */
    public static String SHARE_ICON_KEY = "share_icon_key";
    public static String SHARE_POSTER_KEY = "share_poster_key";

    /**
     * Intent extra keys written by startDetail and read back in onCreate; both sides must use the
     * same names.
     */
    private static String EXTRA_APP_ID = "extra_app_id";
    private static String EXTRA_APP_META = "extra_app_meta";
    private static String EXTRA_SKIP_GIFT = "extra_skip_gift";
    private static String EXTRA_BACK_TO_MAIN = "extra_back_main";
    private static String EXTRA_LOCATION = "extra_location";

    private ImageView mIcon;
    private SimpleExoPlayerView mVideoView;
    private ImageView mPoster;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabNavBar;
    private ContentProgressBar mLargeButton;
    private TextView mCommentButton;
    private FrameLayout mTopSpread;

    private DetailContract.Presenter mPresenter;
    private DetailPagerAdapter mAdapter;
    private PlainAppViewHolder mTopPanelHolder;
    /**
     * Comes from the intent, or is -1 when none was passed; it is replaced by the id inside
     * AppMeta when one is given, and the presenter reads it to fetch details.
     */
    private int mAppId;
    private AppMeta mAppMeta;
    private boolean mSkipGift;
    /**
     * Built only by setUpVideo when the app has a video URL and left null otherwise, which is why
     * onPause and onDestroy check it before use.
     */
    private SimpleExoPlayer mExoPlayer;
    /**
     * When true, finish also opens the main screen or the IME tab before this screen goes away.
     */
    private boolean backToMain;
    private String location;

    /**
     * Launch with no preloaded data, no shared element and requestId 0, so the screen loads the
     * app by id.
     */
    public static void startDetail(Context from, String location, int appId, boolean skipGift, boolean backToMain) {
        startDetail(from, null, null, location, appId, 0, skipGift, backToMain);
    }

    /**
     * Launch from an Activity with optional preloaded data, an optional shared element and a
     * request code; skipGift and backToMain are both off.
     */
    public static void startDetail(Activity from, AppMeta data,
                                   String location, int appId, @Nullable SharePair pair, int requestId) {
        startDetail(from, data, pair, location, appId, requestId, false, false);
    }

    public static void startDetail(Context from, AppMeta data, @Nullable SharePair pair,
                                   String location, int appId, int requestId, boolean skipGift, boolean backToMain) {
        // An empty location is reported to the analytics error log by throwing and catching an
        // exception, but the launch still goes ahead; onCreate later turns it into an empty
        // string.
        try {
            if (TextUtils.isEmpty(location)) {
                throw new RuntimeException("location is empty!");
            }
        } catch (Exception e) {
            MobclickAgent.reportError(from, e);
        }

        Intent intent = new Intent(from, DetailActivity.class);

        Activity activity = null;
        // Only an Activity can run a scene transition or receive a result; any other Context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (from instanceof Activity) {
            activity = (Activity) from;
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (data != null) {
            intent.putExtra(EXTRA_APP_META, data);
        }

        // An appId of 0 or below is left out, so onCreate reads its default of -1.
        if (appId > 0) {
            intent.putExtra(EXTRA_APP_ID, appId);
        }

        Bundle bundle = null;
        // The shared-element options bundle is built only when there is both a view pair and an
        // Activity to animate from; otherwise the bundle stays null.
        if (pair != null && activity != null) {
            ActivityOptionsCompat opt = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair.mView, pair.key);
            bundle = opt.toBundle();
        }

        intent.putExtra(EXTRA_SKIP_GIFT, skipGift);
        intent.putExtra(EXTRA_BACK_TO_MAIN, backToMain);
        intent.putExtra(EXTRA_LOCATION, location);

        // Example: requestId 0, or any launch from a non-Activity context, falls through to a
        // plain startActivity, and no result is returned.
        if (requestId > 0 && activity != null) {
            activity.startActivityForResult(intent, requestId, bundle);
        } else {
            from.startActivity(intent, bundle);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setTitleAlignment(Gravity.CENTER);
        final Intent intent = getIntent();
        mAppMeta = intent.getParcelableExtra(EXTRA_APP_META);
        mAppId = intent.getIntExtra(EXTRA_APP_ID, -1);
        mSkipGift = intent.getBooleanExtra(EXTRA_SKIP_GIFT, false);
        backToMain = intent.getBooleanExtra(EXTRA_BACK_TO_MAIN, false);
        location = intent.getStringExtra(EXTRA_LOCATION);
        // Turns a missing location into an empty string, so the adapter and the top panel never
        // get null.
        if (TextUtils.isEmpty(location)) {
            location = "";
        }
        // The constructor calls setPresenter back on this view, and that call is what assigns
        // mPresenter before subscribe or onDestroy use it.
        new DetailPresenter(this);
        // The views must exist before fillData runs in the branch below.
        initView();
        // Preloaded data wins over the id extra. With neither, there is nothing to show, so the
        // screen closes. With only an id, the presenter fetches the details and later calls
        // fillData or close.
        if (mAppMeta != null) {
            mAppId = mAppMeta.getAppId();
            fillData(mAppMeta);
        } else if (mAppId == -1) {
            finish();
        } else {
            mPresenter.subscribe();
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public int getAppId() {
        return mAppId;
    }

    @Override
    public void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The collapsed header layout is added into the toolbar, and the toolbar's insets are
        // zeroed so the header spans its full width.
        getLayoutInflater().inflate(R.layout.detail_collapsed_top, toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        mIcon = (ImageView) findViewById(R.id.icon);
        mVideoView = (SimpleExoPlayerView) findViewById(R.id.video_view);
        mPoster = (ImageView) findViewById(R.id.poster);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        View topPanel = findViewById(R.id.top_panel);
        mTabNavBar = (PagerSlidingTabStrip) findViewById(R.id.tab_nav_bar);
        mLargeButton = (ContentProgressBar) findViewById(R.id.large_download_button);
        mCommentButton = (TextView) findViewById(R.id.comment_button);
        mTopSpread = (FrameLayout) findViewById(R.id.top_spread);
        ViewGroup.LayoutParams params = mTopSpread.getLayoutParams();
        // The height follows the screen width: a screen 1080 px wide gives 1080 / 1.778 = 607.4,
        // cut to 607 px.
        params.height = (int) (AppUtils.getScreenWidth(this) / 1.778f);
        mTopSpread.setLayoutParams(params);
        mTopSpread.requestLayout();

        ViewCompat.setTransitionName(mIcon, SHARE_ICON_KEY);
        ViewCompat.setTransitionName(mPoster, SHARE_POSTER_KEY);
        // The top panel holder is tagged with this page and the source location.
        mTopPanelHolder = new PlainAppViewHolder(getPage(), topPanel);
        mTopPanelHolder.setComeFromLocation(location);
    }

    @Override
    public void fillData(AppMeta data) {
        mAppMeta = data;
        // The pager, tabs and start page are set up only on the first call; later calls refresh
        // only the title, the media and the top panel.
        if (mAdapter == null) {
            mAdapter = new DetailPagerAdapter(this, mAppMeta, location, getSupportFragmentManager());
            // Keeping every page off-screen alive means tab pages are not rebuilt when the user
            // swipes between them.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount());
            mViewPager.setAdapter(mAdapter);
            mTabNavBar.setViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(this);
            int page = mAdapter.GIFT;
            // Opens on the GIFT tab only when asked and there is one (index 0 or more); otherwise
            // on DETAIL.
            if (mSkipGift && page >= 0) {
                mViewPager.setCurrentItem(page);
            } else {
                mViewPager.setCurrentItem(mAdapter.DETAIL);
            }
            // A new pager already on that page sends no page-selected event.
            onPageSelected(mViewPager.getCurrentItem());
        }

        setTitle(data.getAppName());


        String posterUrl = data.getLandscapeImgUrl();
        String videoUrl = data.getVideoUrl();

        // Poster only: load the poster. Neither: hide the whole top area. Video: play the video
        // with any poster as artwork.
        if (TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(posterUrl)) {
            SoftUtil.goneView(mVideoView);
            ImageLoader.loadPoster(mPoster, posterUrl);
        } else if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(posterUrl)) {
            SoftUtil.goneView(mTopSpread);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            SoftUtil.goneView(mPoster);
            SoftUtil.visibleView(mVideoView);
            setUpVideo(posterUrl, videoUrl);
        }

        mTopPanelHolder.setUpView(data, 0, null);
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return Pages.DETAIL;
    }

    @Override
    public String getMeta() {
        // Reports the app id as text, e.g. 42 becomes "42".
        return "" + mAppId;
    }

    public AppMeta getAppMeta() {
        return mAppMeta;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The bottom bar follows the tab: the comment tab shows the comment button, the detail tab
        // shows the large download button, and the gift tab shows neither; a position that matches
        // none leaves both as they were.
        if (position == mAdapter.COMMENT) {
            mCommentButton.setVisibility(View.VISIBLE);
            mLargeButton.setVisibility(View.GONE);
        } else if (position == mAdapter.DETAIL) {
            mCommentButton.setVisibility(View.GONE);
            mLargeButton.setVisibility(View.VISIBLE);
        } else if (position == mAdapter.GIFT) {
            mCommentButton.setVisibility(View.GONE);
            mLargeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and resets playback with a media source rebuilt from the current URL, but only
        // when a player was built and the app still has a video URL.
        if (mExoPlayer != null && mAppMeta != null && !TextUtils.isEmpty(mAppMeta.getVideoUrl())) {
            MediaSource mediaSource = ExoVideoPlayerManager.getMediaSource(this, mAppMeta.getVideoUrl());
            ExoVideoPlayerManager.stopAndReset(mExoPlayer, mediaSource);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending detail fetch, then frees the player if one was built.
        mPresenter.unSubscribe();
        if (mExoPlayer != null) {
            mExoPlayer.release();
        }
    }

    private void setUpVideo(String lanImage, String url) {
        Context context = getApplicationContext();
        if (!TextUtils.isEmpty(lanImage)) {
            // When a poster URL exists it is loaded asynchronously and becomes the player's
            // default artwork once the bitmap arrives.
            ImageLoader.loadImage(lanImage, new ImageLoader.LoadAdapter() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    mVideoView.setDefaultArtwork(bitmap);
                }
            });
        }
        // The controller is scaled and the player is built against the view and kept for onPause
        // and onDestroy, then the media source for the URL is started.
        ExoVideoPlayerManager.scaleVideoController(mVideoView);
        mExoPlayer = ExoVideoPlayerManager.builderPlayer(context, mVideoView);
        MediaSource mediaSource = ExoVideoPlayerManager.getMediaSource(context, url);
        ExoVideoPlayerManager.start(context, mExoPlayer, mediaSource);
    }

    public ContentProgressBar getLargeButton() {
        return mLargeButton;
    }

    public TextView getCommentButton() {
        return mCommentButton;
    }

    @Override
    public void finish() {
        // Every exit that goes through finish runs this, including close() and the missing-id case
        // in onCreate.
        if (backToMain) {
            toMain();
        }
        super.finish();
    }

    private void toMain() {
        // When SoftUtil.isIme() is true, the mini game center settings tab opens instead of
        // MainActivity.
        if (SoftUtil.isIme()) {
            GlobalInterface.enterImeSettingTab(Constants.IME_TAB_MINI_GAME_CENTER);
        } else {
            MainActivity.startMainActivity(this, false);
        }
    }

}
