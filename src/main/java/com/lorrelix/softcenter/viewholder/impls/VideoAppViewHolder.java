/*
 * Binds one app entry with an inline video preview and a download button. setUpView fills name,
 * tags and icon, binds the download listener, and requires non-empty video and landscape image
 * URLs. setUpVideo then loads the landscape image as artwork, releases any earlier player, builds
 * a new one and starts it on the video's media source. Once per holder it also adds a RecyclerView
 * scroll listener that stops playback when this item leaves the visible range. It also registers
 * an application-wide lifecycle monitor that stops playback when the hosting activity pauses and
 * releases the player when that activity is destroyed.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.ActivityLifeAdapter;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.ExoVideoPlayerManager;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.PlainStatusChangedImpl;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.viewholder.DownloadableViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.textprogressbar.ContentProgressBar;

import java.lang.ref.WeakReference;

public class VideoAppViewHolder extends DownloadableViewHolder<AppMeta> implements View.OnClickListener {

    private final TextView mName;
    private final ContentProgressBar mDownloadButton;
    private final LinearLayout mTagsContainer;
    private final ImageView mIcon;
    private final PlainStatusChangedImpl mWrapListener;
    private final PackageManager mApkManager;
    private AppMeta mAppMeta;
    private final SimpleExoPlayerView mVideoView;
    /**
     * Registered once with the Application; filters callbacks down to the hosting activity.
     */
    private ActivityLifeAdapter mActivityLifeAdapter;
    /**
     * Replaced on every bind; the scroll listener and lifecycle monitor always read the current
     * value.
     */
    private SimpleExoPlayer mExoPlayer;
    private RecyclerView.OnScrollListener mOnScrollListener;
    /**
     * The media source of the latest bind, used when stopping and resetting playback.
     */
    private MediaSource mSource;

    public VideoAppViewHolder(Pages pages, View itemView) {
        super(pages, itemView);
        mName = itemView.findViewById(R.id.name);
        mDownloadButton = itemView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);
        mTagsContainer = itemView.findViewById(R.id.tags_container);
        mIcon = itemView.findViewById(R.id.icon);
        mVideoView = itemView.findViewById(R.id.video_view);
        mWrapListener = new PlainStatusChangedImpl.Builder()
                .addContentProgress(mDownloadButton).build();
        mApkManager = PackageManager.get();
    }

    @Override
    public void setUpView(AppMeta model, int position, View container) {
        mAppMeta = model;
        mName.setText(model.getAppName());
        BusinessUtil.addTags(mTagsContainer, model);
        ImageLoader.loadSmallIcon(mIcon, model.getIconUrl());
        mApkManager.bind(model, mWrapListener);
        String videoUrl = model.getVideoUrl();
        // Binding fails with a RuntimeException when the video URL or the landscape image URL is
        // empty.
        if (TextUtils.isEmpty(videoUrl)) {
            throw new RuntimeException("Video url must not be null or empty.");
        }
        String imgUrl = model.getLandscapeImgUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            throw new RuntimeException("Video item must have a landscape image url.");
        }
        // The row's context must be an Activity and the container a RecyclerView; otherwise the
        // casts throw.
        setUpVideo((Activity) itemView.getContext(), model, ((RecyclerView) container));
    }

    @Override
    public SharePair getShareElement() {
        return new SharePair(DetailActivity.SHARE_POSTER_KEY, mIcon);
    }

    @Override
    public void onClick(View v) {
        if (mAppMeta != null) {
            Status status = mWrapListener.getStatus();
            if (status != null) {
                ConvertUtils.actionNormal(mApkManager, mAppMeta,
                        status, "video_item");
            }
        }
    }

    void setUpVideo(Activity activity, AppMeta meta, RecyclerView recyclerView) {
        Application application = activity.getApplication();
        // Only the activity's hash is kept, so the monitor can recognise its activity without
        // holding a reference to it.
        int activityHash = activity.hashCode();
        // The artwork is set later, from the loader's callback, once the bitmap arrives.
        ImageLoader.loadImage(meta.getLandscapeImgUrl(), new ImageLoader.LoadAdapter() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                mVideoView.setDefaultArtwork(bitmap);
            }
        });
        ExoVideoPlayerManager.scaleVideoController(mVideoView);
        // Releasing the previous player on rebind leaves at most one player per holder.
        if (mExoPlayer != null) {
            mExoPlayer.release();
        }
        mExoPlayer = ExoVideoPlayerManager.builderPlayer(application, mVideoView);
        final MediaSource source = ExoVideoPlayerManager.getMediaSource(application, meta.getVideoUrl());
        mSource = source;
        ExoVideoPlayerManager.start(application,mExoPlayer, source);
        // The scroll listener and lifecycle monitor are created once per holder, and both use the
        // MediaSource from the latest bind.
        if (mOnScrollListener == null) {
            mOnScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The RecyclerView must use the app's own LinearLayoutManager, or this cast
                    // fails.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = manager.findFirstVisibleItemPosition();
                    int last = manager.findLastVisibleItemPosition();
                    int curr = getPosition();
                    // Stop playback once this item scrolls out of view.
                    if (curr < first || curr > last) {
                        ExoVideoPlayerManager.stopAndReset(mExoPlayer, mSource);
                    }
                }
            };
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
        if (mActivityLifeAdapter == null) {
            // The monitor holds the holder through a weak reference. Registered on the
            // Application, it hears every activity and acts only on the one whose hash matches.
            mActivityLifeAdapter = new ActivityLifeMonitor(activityHash, this);
            application.registerActivityLifecycleCallbacks(mActivityLifeAdapter);
        }
    }

    /**
     * Lifecycle callback that stops or releases a holder's player for one activity identified by
     * its hash code.
     */
    private static class ActivityLifeMonitor extends ActivityLifeAdapter {

        private WeakReference<VideoAppViewHolder> mRef;
        private int mHashCode;

        public ActivityLifeMonitor(int hashCode, VideoAppViewHolder holder) {
            mRef = new WeakReference<>(holder);
            mHashCode = hashCode;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityResumed(activity);
            VideoAppViewHolder holder = mRef.get();
            // Acts only for the hosting activity and only while the holder is still reachable.
            if (mHashCode == activity.hashCode() && holder != null) {
                ExoVideoPlayerManager.stopAndReset(holder.mExoPlayer,holder.mSource);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            VideoAppViewHolder holder = mRef.get();
            // Destruction of the hosting activity unregisters the monitor, which ends its
            // callbacks.
            if (mHashCode == activity.hashCode()) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
            // The player is released only when the holder still exists and the destroyed activity
            // is its host.
            if (holder != null && mHashCode == activity.hashCode()) {
                holder.mExoPlayer.release();
            }
        }
    }
}
