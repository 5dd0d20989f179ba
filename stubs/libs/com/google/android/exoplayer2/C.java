/* Stand-in for ExoPlayer 2 (r2.6 API, not served by any registry): only what the app calls; it decodes nothing. */
package com.google.android.exoplayer2;

public final class C {
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int PRIORITY_PLAYBACK = 0;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
