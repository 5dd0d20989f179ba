package com.lorrelix.softcenter.widgets;

import android.content.Context;

/**
 * The list layout manager of the app's RecyclerViews; rows (video rows) find their visible range
 * through it.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
