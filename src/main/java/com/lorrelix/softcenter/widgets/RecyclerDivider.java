package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Draws a drawable after each child. HORIZONTAL puts vertical lines to the right of children, and
 * VERTICAL puts horizontal lines below them.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private int mOrientation;
    private Drawable mDivider;
    private Rect mDividerPadding;
    private ArrayList<Integer> mForbidItemType;

    public RecyclerDivider(Context context, int orientation, int divideRes) {
        mDivider = context.getResources().getDrawable(divideRes);
        mDividerPadding = new Rect();
        // For a LayerDrawable the padding stays zero on every side.
        if(!(mDivider instanceof LayerDrawable)) {
            mDivider.getPadding(mDividerPadding);
        }
        // Only 0 and 1 are accepted, and any other value throws.
        if(orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation!");
        }
        mOrientation = orientation;
        mForbidItemType = new ArrayList<>();
    }
    
    /**
     * Children of these view types lose their divider. Values are appended as given, including
     * duplicates.
     */
    public void addForbidItemType(Integer ... type) {
        mForbidItemType.addAll(Arrays.asList(type));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (mOrientation == HORIZONTAL) {
            drawVerticalLine(c, parent, state);
        } else {
            drawHorizontalLine(c, parent, state);
        }
    }

    /**
     * A child is forbidden when its type is the load-more footer of a LoadMoreRecyclerAdapter or
     * is in the forbidden list. Positions outside the adapter count as allowed.
     */
    private boolean isForbid(RecyclerView recyclerView, View child) {

        int position = recyclerView.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (position >= 0 && position < adapter.getItemCount()) {
            int viewType = adapter.getItemViewType(position);
            if (adapter instanceof LoadMoreRecyclerAdapter) {
                LoadMoreRecyclerAdapter marketAdapter = (LoadMoreRecyclerAdapter) adapter;
                if(marketAdapter.getLoadMoreFeetRes() == viewType) {
                    return true;
                }
            }

            return mForbidItemType.contains(viewType);
        }

        return false;
    }

    private void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + mDividerPadding.left;
        final int right = parent.getWidth() - parent.getPaddingRight() - mDividerPadding.right;
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The line between two children is skipped if either one is forbidden. The last
            // visible child is never checked, so it always gets a line.
            if(i + 1 < childCount
                    && (isForbid(parent, parent.getChildAt(i + 1)) || isForbid(parent, parent.getChildAt(i)))) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin, shifted down by the top padding.
            final int top = child.getBottom() + params.bottomMargin + mDividerPadding.top;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVerticalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop() + mDividerPadding.top;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() + mDividerPadding.bottom;
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Unlike the horizontal case, a line is skipped only when both neighbouring children
            // are forbidden.
            if(i + 1 < childCount
                    && isForbid(parent, parent.getChildAt(i + 1)) && isForbid(parent, parent.getChildAt(i))) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + mDividerPadding.left;
            final int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved under every item, forbidden ones too. For example, intrinsic height 2
        // with padding 4 top and 4 bottom reserves 10 px.
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight() + mDividerPadding.top + mDividerPadding.bottom);
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth() + mDividerPadding.left + mDividerPadding.right, 0);
        }
    }
}
