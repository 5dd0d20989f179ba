/*
 * Adds a footer row to the base adapter that asks a LoadMoreListener for the next page. A wrapping
 * TypeFactory maps the last position to the footer layout and builds a LoadMoreViewHolder for it.
 * When scrolling stops, the last row is rebound, and the footer's bind posts a delayed page
 * request. The loader reports the outcome through getCallback(), whose wrapper forwards it to the
 * newest footer holder, which tracks the page number and loading flag.
 */
package com.lorrelix.softcenter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

import java.util.List;

public class LoadMoreRecyclerAdapter<T extends BaseViewHolder>
        extends BaseRecyclerAdapter<T> implements GetLoadMoreCallback {

    private static final String TAG = LoadMoreRecyclerAdapter.class.getSimpleName();
    private boolean mEnableLoadMore = true;
    private int mLoadMoreFeetRes;
    private LoadMoreViewHolder mLoadMoreViewHolder;
    private LoadMoreListener mLoadMoreListener;
    private LoadCallbackImplWrap mCallback;

    public LoadMoreRecyclerAdapter(Context context, List<Visible> visibles,
                                   TypeFactory typeFactory, LoadMoreListener loadMoreListener) {

        super(context, visibles, typeFactory);
        mLoadMoreListener = loadMoreListener;
        mCallback = new LoadCallbackImplWrap();
        // Without a listener there is nothing to request, so the footer row is not counted.
        if (mLoadMoreListener == null) {
            mEnableLoadMore = false;
        }
        setLoadMoreFeetRes(R.layout.load_more_feet_horzon);
        // The factory is replaced after super() has already taken the list container from the
        // original one; the wrapper reads mLoadMoreFeetRes and mEnableLoadMore live.
        mTypeFactory = getLoadMoreTypeFactory(typeFactory);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Rebinding the last row when scrolling goes idle lets the footer start a
                    // load, since its setUpView only acts in the idle state.
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
    }

    public int getLoadMoreFeetRes() {
        return mLoadMoreFeetRes;
    }

    /**
     * The footer layout id doubles as its view type, so it must differ from every type the wrapped
     * factory returns.
     */
    public void setLoadMoreFeetRes(int loadMoreFeetRes) {
        if (mLoadMoreFeetRes != loadMoreFeetRes) {
            mLoadMoreFeetRes = loadMoreFeetRes;
        }
    }

    /**
     * Inflates its own footer view and makes it the callback wrapper's target, so getCallback()
     * reaches the newest footer.
     */
    public LoadMoreViewHolder createLoadMoreViewHolder() {
        View view = mInflater.inflate(mLoadMoreFeetRes, mRecyclerView, false);
        LoadMoreViewHolder viewHolder = new LoadMoreViewHolder(view);
        mCallback.setImpl(viewHolder);
        return viewHolder;
    }

    public void enableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        if (!mEnableLoadMore) {
            super.onBindViewHolder(holder, position);
        } else {
            // With load-more on, every row is bound even when getItem returns null, which is the
            // case at the footer position.
            holder.setUpView(getItem(position), position, mRecyclerView);
        }
    }

    @Override
    public int getItemCount() {
        int len = super.getItemCount();
        // One extra slot for the footer: three items give a count of four.
        return mEnableLoadMore ? len + 1 : len;
    }

    @SuppressWarnings("unchecked")
    private TypeFactory getLoadMoreTypeFactory(final TypeFactory factory) {
        return new TypeFactory<Visible>() {
            // With load-more on, a count of one (empty list) makes position 0 the footer;
            // otherwise, for a count of four, positions 0 to 2 go to the wrapped factory and 3 is
            // the footer.
            @Override
            public int type(int pos, Visible visible) {
                // the last position shows the load-more footer
                return (!mEnableLoadMore || getItemCount() != 1 && pos != getItemCount() - 1) ?
                        factory.type(pos, visible) : mLoadMoreFeetRes;
            }

            @Override
            public BaseViewHolder<? extends Visible> createViewHolder(int type, View view) {
                BaseViewHolder viewHolder;
                // A type equal to the footer layout gets a LoadMoreViewHolder, which is also kept
                // in mLoadMoreViewHolder.
                if (type == mLoadMoreFeetRes) {
                    mLoadMoreViewHolder = createLoadMoreViewHolder();
                    viewHolder = mLoadMoreViewHolder;
                } else {
                    viewHolder = factory.createViewHolder(type, view);
                }
                return viewHolder;
            }

            @Override
            public RecyclerView getListContainer() {
                return (RecyclerView) factory.getListContainer();
            }
        };
    }

    @Override
    public LoadMoreCallback getCallback() {
        return mCallback;
    }

    /**
     * Footer holder that tracks the next page to request and whether a request is pending; its
     * constructor starts it at page 1, not loading and hidden.
     */
    public class LoadMoreViewHolder extends BaseViewHolder<Visible> implements LoadMoreCallback, Runnable {
        TextView mLoadInfo;
        ProgressBar mProgressBar;
        private int mPage;
        private boolean mLoading;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            View info = itemView.findViewById(R.id.load_info);
            if (info != null) {
                mLoadInfo = (TextView) info;
            }
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.load_progress_bar);
            mLoadMoreViewHolder = this;
            resetPage();
            finish();
        }

        @Override
        public void setUpView(Visible m, int position, View container) {
            RecyclerView recyclerView = (RecyclerView) container;
            // Binds during scrolling are ignored, and mLoading stops a second delayed request
            // while one is pending or running.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                if (!mLoading) {
                    SoftUtil.visiableAllChild(itemView);
                    mLoading = true;
                    if (mLoadInfo != null) {
                        mLoadInfo.setText(R.string.load_more_loading);
                    }
                    itemView.postDelayed(this, 500);
                }
            }
        }

        @Override
        public void run() {
            // Requests the current page and advances only when the listener accepts it. The first
            // call asks for page 1 and leaves mPage at 2; a refusal keeps the page for the next bind.
            if (mLoadMoreListener.onLoadMore(mPage)) {
                mPage++;
            } else {
                mLoading = false;
                LogManager.d(TAG, "Abandon the " + mPage + " page loadg!");
            }
        }

        /**
         * Clears the loading flag so a later idle bind can request again, and hides the footer.
         */
        @Override
        public void finish() {
            mLoading = false;
            itemView.setVisibility(View.GONE);
        }

        @Override
        public void noData() {
            mLoading = false;
            mProgressBar.setVisibility(View.GONE);
            if (mLoadInfo != null) {
                mLoadInfo.setText(R.string.load_more_full);
            }
            // Steps back to the page just requested: requesting page 2 leaves mPage at 3, and this
            // returns it to 2 so the next attempt asks for page 2 again.
            mPage--;
        }

        @Override
        public void error(Throwable e) {
            mLoading = false;
            mProgressBar.setVisibility(View.GONE);
            if (mLoadInfo != null) {
                mLoadInfo.setText(R.string.load_more_error);
            }
            // Same page rollback as noData, so a failed page is asked for again on a later idle
            // bind.
            mPage--;
        }

        @Override
        public void resetPage() {
            mPage = 1;
        }
    }

    /**
     * Stable callback handed out by getCallback(); calls made before any footer exists are
     * dropped.
     */
    private static class LoadCallbackImplWrap implements LoadMoreCallback {

        private LoadMoreCallback mImpl;

        public void setImpl(LoadMoreCallback callback) {
            mImpl = callback;
        }

        @Override
        public void resetPage() {
            if (mImpl != null) {
                mImpl.resetPage();
            }
        }

        @Override
        public void finish() {
            if (mImpl != null) {
                mImpl.finish();
            }
        }

        @Override
        public void noData() {
            if (mImpl != null) {
                mImpl.noData();
            }
        }

        @Override
        public void error(Throwable e) {
            if (mImpl != null) {
                mImpl.error(e);
            }
        }
    }

}
