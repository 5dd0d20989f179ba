/*
 * Static helpers that build and drive an ExoPlayer for a player view, plus a load control that
 * buffers less when the device is not on Wi-Fi. builderPlayer wires an adaptive track selector and
 * NetworkLoadControl into a new player and attaches it to the view. getMediaSource creates an
 * extractor source for a URL, and start and stopAndReset rewind, prepare the source again and set
 * playback depending on Wi-Fi. The load control reads the Wi-Fi state each time the player asks
 * for a threshold, so a network change takes effect on the next buffering decision.
 */
package com.lorrelix.softcenter.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;

public class ExoVideoPlayerManager {

    /**
     * Shrinks the built-in controller: the row holding the previous button gets a height of 60
     * pixels, and the row holding the position text loses its padding. Each step is skipped when
     * its view is missing or its parent is not a LinearLayout.
     */
    public static void scaleVideoController(SimpleExoPlayerView simpleExoPlayerView) {
        View contorller1 = simpleExoPlayerView.findViewById(R.id.exo_prev);
        if (contorller1 != null) {
            ViewParent viewParent = contorller1.getParent();
            if (viewParent != null && viewParent instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) viewParent;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                params.height = 60;
                linearLayout.setLayoutParams(params);
                linearLayout.requestLayout();
            }
        }
        View contorller2 = simpleExoPlayerView.findViewById(R.id.exo_position);
        if (contorller2 != null) {
            ViewParent viewParent = contorller2.getParent();
            if (viewParent != null && viewParent instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) viewParent;
                linearLayout.setPadding(0, 0, 0, 0);
                linearLayout.requestLayout();
            }
        }
    }

    public static SimpleExoPlayer builderPlayer(Context context, SimpleExoPlayerView simpleExoPlayerView) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        NetworkLoadControl loadControl = new NetworkLoadControl();
        final SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        simpleExoPlayerView.setPlayer(exoPlayer);
        // When playback reaches the end, the player is rewound to the start.
        exoPlayer.addListener(new Player.DefaultEventListener(){
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED){
                    exoPlayer.seekTo(0);
                }
            }
        });
        return exoPlayer;
    }

    /**
     * Always prepares from position 0. Playback starts by itself only on Wi-Fi; otherwise the user
     * has to press play. A null player does nothing.
     */
    public static void start(Context context, SimpleExoPlayer exoPlayer, MediaSource mediaSource) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(0L);
            exoPlayer.prepare(mediaSource);
            if (AppUtils.isWifiConnected(context)) {
                exoPlayer.setPlayWhenReady(true);
            }
        }
    }

    public static MediaSource getMediaSource(Context context, String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = Util.getUserAgent(context, "lantarex input method");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent, bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Because the handler and listener are null, load events from this source are not
        // reported.
        return new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
    }

    /**
     * Stops, rewinds and prepares the source again, so the player is ready to play from the start.
     * Errors are printed and ignored.
     */
    public static void stopAndReset(SimpleExoPlayer exoPlayer, MediaSource mediaSource) {
        try {
            exoPlayer.stop();
            exoPlayer.seekTo(0L);
            exoPlayer.prepare(mediaSource);
            if (AppUtils.isWifiConnected(BaseApp.sContext)) {
                exoPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Load control whose thresholds depend on Wi-Fi. On Wi-Fi it uses the configured values;
     * otherwise it uses a fixed 1 s minimum, a 3 s maximum, and 1 s before playback, both at first
     * and after a rebuffer.
     */
    private static class NetworkLoadControl implements LoadControl {

        /**
         * Default durations in milliseconds, converted to microseconds in the constructor.
         */
        public static final int DEFAULT_MIN_BUFFER_MS = 15000;

        public static final int DEFAULT_MAX_BUFFER_MS = 30000;


        public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;


        public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;


        private final DefaultAllocator allocator;


        private final long minBufferUs;
        private final long maxBufferUs;
        private final long bufferForPlaybackUs;
        private final long bufferForPlaybackAfterRebufferUs;

        private final PriorityTaskManager priorityTaskManager;

        private boolean isBuffering;
        /**
         * Byte target for the allocator: the sum of the default buffer sizes of renderers with a
         * selected track. It is 0 until tracks are selected and again after reset.
         */
        private int targetBufferSize;

        private NetworkLoadControl() {
            this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
        }

        private NetworkLoadControl(DefaultAllocator allocator) {
            this(allocator, DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                    DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
        }

        private NetworkLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                                  long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
            this(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                    null);
        }

        private NetworkLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                                  long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs,
                                  PriorityTaskManager priorityTaskManager) {
            this.allocator = allocator;
            // Multiplying by 1000L makes the product a long, so large millisecond values do not
            // overflow int; 15000 ms becomes 15,000,000 us.
            minBufferUs = minBufferMs * 1000L;
            maxBufferUs = maxBufferMs * 1000L;
            bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
            bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
            this.priorityTaskManager = priorityTaskManager;
        }

        @SuppressWarnings("ConstantConditions")
        private boolean isWifiConnect() {
            return AppUtils.isWifiConnected(BaseApp.sContext);
        }

        public long getMinBufferUs() {
            // 1000000 us is 1 s; the same off-Wi-Fi value appears in the playback thresholds
            // below.
            long minBuffer = isWifiConnect() ? minBufferUs : 1000000;
            Log.d("cache_video", "min_buf:" + minBuffer);
            return minBuffer;
        }

        public long getMaxBufferUs() {
            long maxBuffer = isWifiConnect() ? maxBufferUs : 3000000;
            Log.d("cache_video", "max_buf:" + maxBuffer);
            return maxBuffer;
        }

        public long getBufferForPlaybackUs() {
            long playBack = isWifiConnect() ? bufferForPlaybackUs : 1000000;
            Log.d("cache_video", "play_back:" + playBack);
            return playBack;
        }

        public long getBufferForPlaybackAfterRebufferUs() {
            long playBackAfterReBuffer = isWifiConnect() ? bufferForPlaybackAfterRebufferUs : 1000000;
            Log.d("cache_video", "rebuffer_back:" + playBackAfterReBuffer);
            return playBackAfterReBuffer;
        }

        @Override
        public void onPrepared() {
            reset(false);
        }

        @Override
        public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                                     TrackSelectionArray trackSelections) {
            targetBufferSize = 0;
            // Renderers without a selected track add nothing. With one video and one audio track
            // selected, the target is the sum of those two default sizes.
            for (int i = 0; i < renderers.length; i++) {
                if (trackSelections.get(i) != null) {
                    targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
                }
            }
            allocator.setTargetBufferSize(targetBufferSize);
        }

        @Override
        public void onStopped() {
            reset(true);
        }

        @Override
        public void onReleased() {
            reset(true);
        }

        @Override
        public Allocator getAllocator() {
            return allocator;
        }

        @Override
        public boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering) {
            long minBufferDurationUs = rebuffering ? getBufferForPlaybackAfterRebufferUs()
                    : getBufferForPlaybackUs();
            // A non-positive threshold allows playback at once; otherwise enough buffer is
            // required. Off Wi-Fi the threshold is 1,000,000 us, so 800,000 us buffered keeps
            // waiting.
            return minBufferDurationUs <= 0 || bufferedDurationUs >= minBufferDurationUs;
        }

        @Override
        public boolean shouldContinueLoading(long bufferedDurationUs) {
            // Hysteresis: loading always continues below the low mark and stops above the high
            // mark. Between the marks it continues only if it was already loading and the
            // allocator has not reached its byte target. Off Wi-Fi with 2 s buffered and loading
            // already under way, bytes below the target keep loading, while a reached target stops
            // it.
            int bufferTimeState = getBufferTimeState(bufferedDurationUs);
            boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
            boolean wasBuffering = isBuffering;
            isBuffering = bufferTimeState == BELOW_LOW_WATERMARK
                    || (bufferTimeState == BETWEEN_WATERMARKS && isBuffering && !targetBufferSizeReached);
            // Playback priority is registered only when the buffering state changes. Every
            // construction in this file passes a null manager, so this block does not run.
            if (priorityTaskManager != null && isBuffering != wasBuffering) {
                if (isBuffering) {
                    priorityTaskManager.add(C.PRIORITY_PLAYBACK);
                } else {
                    priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
                }
            }
            return isBuffering;
        }

        private int getBufferTimeState(long bufferedDurationUs) {
            return bufferedDurationUs > getMaxBufferUs() ? ABOVE_HIGH_WATERMARK
                    : (bufferedDurationUs < getMinBufferUs() ? BELOW_LOW_WATERMARK
                    : BETWEEN_WATERMARKS);
        }

        /**
         * Clears the byte target and the buffering flag. The allocator's memory is released only
         * on stop and release, not on prepare.
         */
        private void reset(boolean resetAllocator) {
            targetBufferSize = 0;
            if (priorityTaskManager != null && isBuffering) {
                priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            }
            isBuffering = false;
            if (resetAllocator) {
                allocator.reset();
            }
        }

        /**
         * Results of getBufferTimeState; a duration exactly equal to either mark counts as between
         * the marks.
         */
        private static final int ABOVE_HIGH_WATERMARK = 0;
        private static final int BETWEEN_WATERMARKS = 1;
        private static final int BELOW_LOW_WATERMARK = 2;
    }
}
