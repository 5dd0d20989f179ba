/*
 * Sets up a screen for bought apps as a divided vertical list whose rows open the app detail
 * screen when tapped. On create it hides the empty view and the list, builds the list and adapter,
 * and runs loadBoughtApp. That method starts a host account login through AccountManager when the
 * host account is not logged in. The subscription field is released on destroy.
 */
package com.lorrelix.softcenter.ui.bought;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

import rx.Subscription;

public class BoughtActivity extends NavbarActivity implements BaseRecyclerAdapter.OnItemClickListener<Visible> {

    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mAdapter;
    private Subscription mSub;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private List<Visible> metas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bought);
        setTitle(R.string.bought_app);
        mEmptyView = findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Both the empty view and the list start hidden.
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);

        // Binds AppMeta rows to the cross white app item type, and the page is passed to the
        // factory along with the list.
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.CROSS_WHITE_APP_ITEM, AppMeta.class)
                .build();
        // setHasFixedSize lets the RecyclerView skip relaying out its own size when the adapter's
        // contents change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerDivider(this, 1, R.drawable.padding_recycler_divier));
        mAdapter = new BaseRecyclerAdapter<>(this, metas, factory);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        loadBoughtApp();
    }

    private void loadBoughtApp() {
        AccountManager am = AccountManager.get();
        // A login is requested only when the host account is not logged in, and this activity is
        // passed to it.
        if (!am.isHostLogged()) {
            am.hostAccountLogin(this, (authToken, isLocalSuccess, msg) -> {

            });
        }
    }

    @Override
    public Pages getPage() {
        return Pages.BOUGHT_APP;
    }

    @Override
    public void onItemClick(int position, Visible item, BaseViewHolder<? extends Visible> holder) {
        if (item instanceof AppMeta) {
            SharePair pair = holder.getShareElement();
            AppMeta meta = (AppMeta) item;
            // Only AppMeta rows open details, and they pass the lower-case page name, the app id
            // and the row's shared element.
            DetailActivity.startDetail(this, meta, getPage().name().toLowerCase(),
                    meta.getAppId(), pair, -1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the stored subscription, if any, when the activity is destroyed.
        BusinessUtil.release(mSub);
    }
}
