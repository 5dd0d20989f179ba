/* Stand-in for ExoPlayer 2 (r2.6 API, not served by any registry): only what the app calls; it decodes nothing. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps what it is given (source, play-when-ready, position, listeners) and reports its state changes. */
public class SimpleExoPlayer implements ExoPlayer {
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    SimpleExoPlayer(TrackSelector trackSelector, LoadControl loadControl) {
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    /** Nothing is loaded or decoded: a prepared source goes straight through buffering to ready. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        loadControl.onPrepared();
        loadControl.onTracksSelected(new Renderer[0], new TrackGroupArray(), new TrackSelectionArray());
        setState(STATE_BUFFERING);
        setState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    public void stop() {
        mediaSource = null;
        loadControl.onStopped();
        setState(STATE_IDLE);
    }

    public void release() {
        mediaSource = null;
        loadControl.onReleased();
        setState(STATE_IDLE);
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
