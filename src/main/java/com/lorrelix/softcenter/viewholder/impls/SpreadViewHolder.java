/*
 * Shows an app's icon in a selectable indicator cell, and the selection state drives its
 * background, arrow and icon ring. setUpView loads the icon and applies the model's check flag
 * through setSelected, which callers can also invoke directly to change selection without
 * rebinding.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.SpreadMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

public class SpreadViewHolder extends BaseViewHolder<SpreadMeta>{

    private final ImageView mArrow;
    private final ViewGroup mRound;
    private final ImageView mIcon;

    public SpreadViewHolder(View view) {
        super(view);
        mArrow = itemView.findViewById(R.id.arrow);
        mRound = itemView.findViewById(R.id.round);
        mIcon = itemView.findViewById(R.id.icon);
    }

    @Override
    public void setUpView(SpreadMeta model, int position, View container) {
        // The model's nested app meta must be non-null for the icon URL lookup.
        ImageLoader.loadItemIcon(mIcon,model.getAppMeta().getIconUrl());
        setSelected(model.isCheck());
    }

    public void setSelected(boolean selected) {
        Context context = itemView.getContext();
        Resources resources = context.getResources();
        // When selected, the cell uses the indicator drawable, shows the arrow and puts the round
        // drawable behind the icon.
        if (selected) {
            itemView.setBackgroundResource(R.drawable.spread_indicator);
            mArrow.setVisibility(View.VISIBLE);
            mRound.setBackgroundResource(R.drawable.spread_round);
        } else {
            // When unselected, the cell takes the primary color, the arrow turns invisible and the
            // round background is removed.
            itemView.setBackgroundColor(resources.getColor(R.color.colorPrimary));
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            mArrow.setVisibility(View.INVISIBLE);
            mRound.setBackground(null);
        }
    }
}
