/*
 * Wraps each layout in a frame with a navigation bar that holds the title and a back view. The
 * title follows the activity title, and the back view finishes the activity unless setBackListener
 * replaces that.
 */
package com.lorrelix.softcenter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softcenter.R;

/**
 * An activity whose content sits under a navigation bar: a back view (R.id.back, finishes by
 * default) and the activity's title.
 */
public abstract class NavbarActivity extends PagerActivity {

    private TextView mTitleView;
    private View mBack;

    @Override
    public void setContentView(int layoutResID) {
        // The frame is inflated without a parent, and the given layout is then inflated into it.
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.navbar_frame, null);
        getLayoutInflater().inflate(layoutResID, root, true);
        // This assumes the frame holds exactly one child before the content, so the content lands
        // at index 1. Only that child gets the weight.
        View content = root.getChildAt(1);
        // A height of 0 with weight 1 lets the content fill whatever height the bar leaves.
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        mTitleView = findViewById(R.id.navbar_title);
        mTitleView.setText(getTitle());
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // onTitleChanged can run before setContentView, while mTitleView is still null.
        if (mTitleView != null) mTitleView.setText(title);
    }

    /**
     * This and setBackListener need setContentView to have run first; before that both fields are
     * null.
     */
    public void setTitleAlignment(int gravity) {
        mTitleView.setGravity(gravity);
    }

    public void setBackListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }
}
