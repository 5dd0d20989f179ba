/*
 * Maps list items (Visible) to view types and creates the view holder for each type, with layout
 * resource ids serving as the type values. type() resolves an item in a fixed order: a positive
 * type reported by the item itself, then an optional DynamicType callback, then a table from item
 * class to type that the Builder fills. createViewHolder() turns that type back into a holder,
 * passing the Pages value to the holders that take one, and notifies an optional listener.
 * Instances are built only through Builder, which always seeds two class bindings.
 */
package com.lorrelix.softcenter.factories;

import android.util.SparseIntArray;
import android.view.View;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.recycler.TypeFactory;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.viewholder.impls.CategoryListViewHolder;
import com.lorrelix.softcenter.viewholder.impls.ClassicsSetViewHolder;
import com.lorrelix.softcenter.viewholder.impls.EveryDayViewHolder;
import com.lorrelix.softcenter.viewholder.impls.GameCategoryViewHolder;
import com.lorrelix.softcenter.viewholder.impls.HorizonLocalViewHolder;
import com.lorrelix.softcenter.viewholder.impls.HorizonViewHolder;
import com.lorrelix.softcenter.viewholder.impls.LocalRemindViewHolder;
import com.lorrelix.softcenter.viewholder.impls.OptLocalViewHolder;
import com.lorrelix.softcenter.viewholder.impls.PlainAppViewHolder;
import com.lorrelix.softcenter.viewholder.impls.PosterAppViewHolder;
import com.lorrelix.softcenter.viewholder.impls.ShutFigureViewHolder;
import com.lorrelix.softcenter.viewholder.impls.SpreadViewHolder;
import com.lorrelix.softcenter.viewholder.impls.UserCommentViewHolder;
import com.lorrelix.softcenter.viewholder.impls.VideoAppViewHolder;

public class VisibleItemTypeFactory implements TypeFactory<Visible> {

    /**
     * Layout ids are non-zero, so each type here is distinct from the 0 that type() treats as "not
     * resolved yet".
     */
    public static final int HORIZON_APP_ITEM = R.layout.item_horizon;
    public static final int RANK_ITEM = R.layout.item_rank;
    public static final int CARD_APP_ITEM = R.layout.item_of_card;
    public static final int HORIZON_LOCAL_APP_ITEM = R.layout.item_horizon_local;
    public static final int SHUT_FIGURE_ITEM = R.layout.item_shut_figures;
    public static final int POSTER_APP_ITEM = R.layout.item_poster;
    public static final int OPT_LOCAL_ITEM = R.layout.item_opt_local;
    public static final int EVEY_DAY_ITEM = R.layout.item_evey_day;
    public static final int CLASSICS_SET_ITEM = R.layout.item_classics_set;
    public static final int GRID_LOCAL_ITEM = R.layout.item_grid_local;
    public static final int VIDEO_APP_ITEM = R.layout.item_video;
    public static final int USER_COMMENT_ITEM = R.layout.item_comment;

    public static final int CARD_TOP_ITEM = R.layout.item_card_cross;
    public static final int MARGIN_CROSS_ITEM = R.layout.item_margin_white;
    public static final int CROSS_WHITE_APP_ITEM = R.layout.item_cross_white;

    public static final int SPREAD_ITEM = R.layout.item_spread;

    public static final int GAME_CATEGORY_ITEM = R.layout.item_game_category;
    public static final int CATEGORY_LIST_ITEM = R.layout.item_category_list;

    public static final int LOCAL_REMIND_INSTALL = R.layout.item_remind_install;

    /**
     * Runs after a holder is created; the poster and horizon-local branches return directly, so
     * this callback is not reached for those two types.
     */
    public interface ViewHolderCreatedListener {
        void onCreated(int type, BaseViewHolder holder);
    }

    /**
     * Lets a caller choose a type from the adapter position as well as the item; returning 0
     * defers to the class table.
     */
    public interface DynamicType {
        int dynamic(int position, Visible visible);
    }

    /**
     * Keys are Class hash codes and values are view types; a missing key yields 0, the
     * SparseIntArray default.
     */
    private SparseIntArray mTypeBindClass;
    private Pages mPages;

    private DynamicType mDynamicType;

    private ViewHolderCreatedListener mCreatedListener;

    private View mListContainer;

    /**
     * The table is the same SparseIntArray object the builder holds, so a later addBind on that
     * builder also changes this factory.
     */
    public VisibleItemTypeFactory(Builder builder) {
        mDynamicType = builder.mDynamicType;
        mListContainer = builder.mListContainer;
        mTypeBindClass = builder.mTypeBindClass;
        mPages = builder.mPages;
        mCreatedListener = builder.mCreatedListener;
    }

    /**
     * Example: an AppMeta whose getType() is 0, with no DynamicType set, gets CROSS_WHITE_APP_ITEM
     * from the table seeded by the Builder.
     */
    @Override
    public int type(int position, Visible visible) {

        int type = visible.getType();

        if (type > 0) return type;

        if (mDynamicType != null)
            type = mDynamicType.dynamic(position, visible);

        // The lookup uses the item's exact runtime class, so a subclass of a bound class does not
        // inherit that binding.
        if (type == 0)
            type = mTypeBindClass.get(visible.getClass().hashCode());

        // Reached only when the item, the callback and the table all give 0.
        if (type == 0) throw new RuntimeException("发现一个不合法的 Type，无法找到对应的 Item Type!");

        return type;
    }

    /**
     * The type must be one of the layout constants above; any other value ends in the exception
     * below.
     */
    @Override
    public BaseViewHolder<? extends Visible> createViewHolder(int type, View view) {

        BaseViewHolder<? extends Visible> holder = null;
        if (type == SHUT_FIGURE_ITEM) {
            holder = new ShutFigureViewHolder(view);
        } else if (type == CARD_APP_ITEM || type == RANK_ITEM || type == CARD_TOP_ITEM || type == MARGIN_CROSS_ITEM || type == CROSS_WHITE_APP_ITEM) {
            holder = new PlainAppViewHolder(mPages, view);
        } else if (type == POSTER_APP_ITEM) {
            return new PosterAppViewHolder(mPages, view);
        } else if (type == HORIZON_APP_ITEM) {
            holder = new HorizonViewHolder(mPages, view);
        } else if (type == HORIZON_LOCAL_APP_ITEM) {
            return new HorizonLocalViewHolder(view);

        } else if (type == OPT_LOCAL_ITEM) {
            holder = new OptLocalViewHolder(view);
        } else if (type == EVEY_DAY_ITEM) {
            holder = new EveryDayViewHolder(mPages, view);
        } else if (type == CLASSICS_SET_ITEM) {
            holder = new ClassicsSetViewHolder(mPages, view);
        } else if (type == GRID_LOCAL_ITEM) {
            holder = new GridLocalViewHolder(view);
        } else if (type == VIDEO_APP_ITEM) {
            holder = new VideoAppViewHolder(mPages, view);
        } else if (type == USER_COMMENT_ITEM) {
            holder = new UserCommentViewHolder(view);
        } else if (type == SPREAD_ITEM) {
            holder = new SpreadViewHolder(view);
        } else if (type == LOCAL_REMIND_INSTALL) {
            holder = new LocalRemindViewHolder(view);
        } else if (type == GAME_CATEGORY_ITEM) {
            holder = new GameCategoryViewHolder(view);
        } else if (type == CATEGORY_LIST_ITEM) {
            holder = new CategoryListViewHolder(view);
        }


        if (holder == null) throw new RuntimeException("发现一个不合法的 Item Type，无法找到对应的 ViewHolder!");

        if (mCreatedListener != null) mCreatedListener.onCreated(type, holder);

        return holder;
    }

    /**
     * Returns the view given to the Builder unchanged; the factory never replaces it.
     */
    @Override
    public View getListContainer() {
        return mListContainer;
    }

    /**
     * mPages and mCreatedListener are public and can be set directly; the table, callback and
     * container are set only through the constructor and methods.
     */
    public static class Builder {
        private DynamicType mDynamicType;
        public Pages mPages;
        public ViewHolderCreatedListener mCreatedListener;

        private SparseIntArray mTypeBindClass;
        private View mListContainer;

        /**
         * Seeds AppMeta to CROSS_WHITE_APP_ITEM and LocalAppMeta to OPT_LOCAL_ITEM; a later
         * addBind for either class replaces that type.
         */
        public Builder(View container, Pages pages) {
            mListContainer = container;
            mPages = pages;

            mTypeBindClass = new SparseIntArray();
            addBind(CROSS_WHITE_APP_ITEM, AppMeta.class);
            addBind(OPT_LOCAL_ITEM, LocalAppMeta.class);

        }

        public Builder addCreatedListener(ViewHolderCreatedListener createdListener) {
            mCreatedListener = createdListener;
            return this;
        }

        /**
         * Keyed by clzz.hashCode(), so binding the same class a second time overwrites the first
         * type.
         */
        public Builder addBind(int type, Class clzz) {
            mTypeBindClass.put(clzz.hashCode(), type);
            return this;
        }

        /**
         * Only one callback is kept; calling this again replaces the earlier one.
         */
        public Builder dynamic(DynamicType dt) {
            mDynamicType = dt;
            return this;
        }

        public VisibleItemTypeFactory build() {
            return new VisibleItemTypeFactory(this);
        }
    }
}
