/*
 * The app search screen: a text field, clear and search buttons, tags of suggested keywords, and a
 * paged result list. Each text edit is trimmed and passed to the SearchPresenter, which decides
 * whether to run a new search. The presenter pushes results back through showResult, notifyAdded
 * and notifyRemove. Scrolling reaches onLoadMore through the adapter's load-more callback. The
 * presenter is created in onCreate after the adapter, because its subscribe call loads the keyword
 * tags at once.
 */
package com.lorrelix.softcenter.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.LoadMoreCallback;
import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

/**
 * 这里表示搜索的Activity
 */

public class SearchActivity extends PagerActivity implements SearchContact.View,
        BaseRecyclerAdapter.OnItemClickListener<Visible>, View.OnClickListener, TextWatcher {

    private EditText mInputText;
    private ImageView mDelete;
    private ImageView mSearch;
    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private SearchContact.Presenter mPresenter;
    private String mSearchKey;
    private LinearLayout mSearchKeyRec;
    private TextView mSearchKeyLabel;

    @Override
    public Pages getPage() {
        return Pages.SEARCH;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        mDelete = (ImageView) findViewById(R.id.delete);
        mInputText = (EditText) findViewById(R.id.input_text);
        mInputText.setFocusable(true);
        mInputText.setFocusableInTouchMode(true);
        mInputText.setClickable(true);
        mInputText.setHint(R.string.search_action_hint);
        mSearch = (ImageView) findViewById(R.id.search);
        mSearchKeyRec = (LinearLayout) findViewById(R.id.search_keys);
        mSearchKeyLabel = (TextView) findViewById(R.id.search_key_label);
        mDelete.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mInputText.addTextChangedListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerDivider decor = new RecyclerDivider(this, 1, R.drawable.cross_recycler_divier);
        mRecyclerView.addItemDecoration(decor);
        // The item type depends on position: positions 0 to 4 use the rank layout and position 5
        // onward uses the cross white app layout, so row 4 is ranked and row 5 is not.
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory
                .Builder(mRecyclerView, getPage())
                .dynamic((pos, visible) -> {
                    if (pos < 5) {
                        return VisibleItemTypeFactory.RANK_ITEM;
                    }
                    return VisibleItemTypeFactory.CROSS_WHITE_APP_ITEM;
                })
                .build();
        // The list starts empty, and this activity is also the load-more listener, so paging goes
        // through onLoadMore.
        mAdapter = new LoadMoreRecyclerAdapter(this, null, factory, this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        // The presenter constructor calls setPresenter, so mPresenter is set before subscribe runs
        // on the next line.
        new SearchPresenter(this);
        mPresenter.subscribe();
    }

    @Override
    protected void onDestroy() {
        // Requests are released before the activity is torn down, so later results do not reach
        // destroyed views.
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    /**
     * Tapping a keyword tag copies its text into the input. That fires afterTextChanged and then
     * presenter.onTextChanged, which starts the search.
     */
    private View.OnClickListener SEARCH_KET_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                String searchKey = ((TextView) v).getText().toString();
                if (!TextUtils.isEmpty(searchKey)) {
                    // Tags with empty text are ignored, so tapping them changes nothing.
                    mInputText.setText(searchKey);
                }
            }
        }
    };

    @Override
    public void setPresenter(SearchContact.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onLoadMore(int page) {
        return mPresenter.onLoadMore(page);
    }

    @Override
    public void enableDelete(boolean enable) {
        mDelete.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResult(List<AppMeta> metas) {
        // The presenter passes its own accumulating list here, and later pages are reported as
        // ranges into it through notifyAdded.
        mAdapter.setVisibles(metas);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyAdded(int start, int addSize) {
        // The adapter checks let these calls return quietly when no adapter has been set.
        if (mAdapter != null && addSize > 0) {
            mAdapter.notifyItemRangeInserted(start, addSize);
        }
    }

    @Override
    public void notifyRemove(int start, int removeSize) {
        if (mAdapter != null && removeSize > 0) {
            mAdapter.notifyItemRangeRemoved(start, removeSize);
        }
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        if (data instanceof AppMeta) {
            AppMeta meta = (AppMeta) data;
            SharePair shareElement = holder.getShareElement();
            int appId = meta.getAppId();
            DetailActivity.startDetail(this, meta, getPage().name().toLowerCase(), appId, shareElement, -1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete) {
            // Clearing the text fires afterTextChanged with an empty key, which hides the delete
            // button.
            mInputText.setText("");
        } else if (id == R.id.search) {
            Editable editable = mInputText.getText();
            // The key is trimmed, so a whitespace-only input never calls search. The search itself
            // uses the key the presenter got from the last text change.
            mSearchKey = editable != null ? editable.toString().trim() : "";
            if (!TextUtils.isEmpty(mSearchKey)) {
                mPresenter.search();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on every edit. The presenter ignores a key equal to the previous one, so
        // typing a trailing space after "qq" trims back to "qq" and starts no request.
        if (s != null) {
            Editable editable = mInputText.getText();
            mSearchKey = editable != null ? editable.toString().trim() : "";
            mPresenter.onTextChanged(mSearchKey);
        } else {
            mPresenter.onTextChanged("");
        }
    }

    @Override
    public LoadMoreCallback getCallback() {
        // Returns null until the adapter exists.
        return mAdapter != null ? mAdapter.getCallback() : null;
    }


    @Override
    public void setSearchKeyRecVisible(boolean visible) {
        mSearchKeyRec.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSearchKeyLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSearchKeyRec(List<String> applist) {
        if (applist != null && applist.size() > 0) {
            setSearchKeyRecVisible(true);
            // Tags are added to the container first, and their click listeners are attached
            // afterwards by setClickAction.
            BusinessUtil.addTags(mSearchKeyRec, applist);
            setClickAction();
        }
    }

    /**
     * Attaches the tag listener to each child that is a TextView and skips any other child of the
     * container.
     */
    private void setClickAction() {
        int childCount = mSearchKeyRec.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mSearchKeyRec.getChildAt(i);
            if (view instanceof TextView) {
                view.setOnClickListener(SEARCH_KET_LISTENER);
            }
        }
    }
}
