/*
 * Shows an app's user comments as a detail-page tab and routes the host activity's comment button
 * to the write screen. onCreate reads the app id and builds a CommentsPresenter, which registers
 * itself back through setPresenter. onActivityCreated wires the RecyclerView to a
 * LoadMoreRecyclerAdapter, then calls subscribe to load the first page. Scrolling makes the
 * adapter call onLoadMore, which is forwarded to the presenter, and the presenter pushes data back
 * through showResult and notifyAdded. onDestroy tells the presenter to release its request.
 */
package com.lorrelix.softcenter.ui.comspage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.recycler.LoadMoreCallback;
import com.lorrelix.softcenter.recycler.LoadMoreListener;
import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.comment.WriteCommentActivity;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

public class CommentsFragment extends PagerFragment implements CommentsContract.View, View.OnClickListener, LoadMoreListener {

    private static final String EXTRA_APP_ID = "extra_app_id";

    private CommentsContract.Presenter mPresenter;

    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private int mAppId;

    private TextView mCommentButton;

    /**
     * Instances must come from here, because onCreate reads the app id from the arguments bundle
     * this sets.
     */
    public static CommentsFragment create(AppMeta app) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_APP_ID, app.getAppId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Pages getPage() {
        return Pages.DETAIL;
    }

    @Override
    public void setPresenter(CommentsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppId = getArguments().getInt(EXTRA_APP_ID);
        // The presenter's constructor calls setPresenter, so mPresenter is set here, before
        // onActivityCreated and onLoadMore use it.
        new CommentsPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comments, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.comments_recycler_view);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means this fragment only works inside DetailActivity, whose comment button it
        // takes over.
        mCommentButton = ((DetailActivity) getActivity()).getCommentButton();
        mCommentButton.setOnClickListener(this);
        RecyclerDivider divider = new RecyclerDivider(getActivity(), 1, R.drawable.cross_recycler_divier);
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.USER_COMMENT_ITEM, CommentMeta.class)
                .build();
        // The adapter starts with no data, and this fragment is passed as its LoadMoreListener, so
        // scrolling calls onLoadMore below.
        mAdapter = new LoadMoreRecyclerAdapter(getActivity(), null, factory, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);
        // subscribe has to come after mAdapter is created, since the presenter asks this view for
        // getCallback, which reads mAdapter.
        mPresenter.subscribe();
    }

    @Override
    public void showResult(List<CommentMeta> sResult) {
        // Used for the first page only: the whole list is replaced and fully redrawn, while later
        // pages arrive through notifyAdded.
        mAdapter.setVisibles(sResult);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyAdded(int postionStart, int itemCount) {
        mAdapter.notifyItemRangeInserted(postionStart, itemCount);
    }

    @Override
    public void notifyRemoved(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public LoadMoreCallback getCallback() {
        // The presenter hands this callback to its load-more observer, so the adapter learns how
        // each page request ended.
        return mAdapter.getCallback();
    }

    @Override
    public boolean onLoadMore(int page) {
        return mPresenter.onLoadMore(page);
    }

    @Override
    public int getAppId() {
        return mAppId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_button) {
            AccountManager manager = AccountManager.get();
            if (!manager.isHostLogged()) {
                // The login result is ignored; after logging in the user taps the button again to
                // reach the write screen.
                AccountManager.LoggedResultCallback callback = (AccountManager.UserProfile user, String msg, int code) -> {

                };
                manager.hostAccountLogin(getActivity(), callback);
            } else {
                AccountManager.UserProfile user = manager.getHostUserAccount();
                if (user == null) {
                    Toast.makeText(getActivity(), "登录SDK返回null user object", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!user.bindPhone || TextUtils.isEmpty(user.token)) {
                    AppUtils.showLongToast(getActivity(), R.string.remind_bind_mobile);
                    manager.requestBindMobile(getActivity(), (user1, msg, code) -> {
                        LogManager.d("comments", "user:" + user1 + "msg:" + msg + "code:" + code);
                    });
                    return;
                }
                WriteCommentActivity.startWriteComment(getActivity(), mAppId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's current request when the fragment goes away.
        mPresenter.unSubscribe();
    }
}
