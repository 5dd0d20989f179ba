/*
 * Wraps a listener so that each view keeps its own last accepted tap time and forwards only taps
 * at least INTERVAL_MS after it.
 */
package com.lorrelix.pay.sdk.library.nodoubleclick;

import android.os.SystemClock;
import android.view.View;

/**
 * Sets a click listener that ignores a second tap within a short interval.
 */
public class DebounceClick {
    private static final long INTERVAL_MS = 800;

    public static void onClick(View view, final View.OnClickListener listener) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            private long last;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // Only accepted taps reset the time: taps at 1000, 1500 and 1900 ms pass, drop,
                // then pass.
                if (now - last >= INTERVAL_MS) {
                    last = now;
                    listener.onClick(v);
                }
            }
        });
    }
}
