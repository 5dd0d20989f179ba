/*
 * Shows the first detail tab for one app: preview images, a description, up to two sample comments
 * and a horizontal list of recommended apps, and it drives the host activity's large download
 * button. The fragment creates its presenter in onCreate, builds the recommendation adapter in
 * onActivityCreated and then calls subscribe. The loaded detail comes back through
 * setupDetailInfos, and recommendation pages come back through showRecommends and
 * notifyRecDataAdded. The app meta comes from the arguments or, when absent, from the loaded
 * detail, and updateAppMeta binds it once to the package manager so the button follows its
 * download status. onLoadMore asks the presenter for the next page, and onDestroy drops every
 * pending request.
 */
package com.lorrelix.softcenter.ui.detailpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.DetailPagerAdapter;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppDetailMeta;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.PlainStatusChangedImpl;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.LoadMoreCallback;
import com.lorrelix.softcenter.recycler.LoadMoreListener;
import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.browse.ImageBrowseActivity;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.viewholder.impls.UserCommentViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.textprogressbar.ContentProgressBar;

import java.util.List;

/**
 * 第一页包含相关meta信息的显示。
 * 包含三大模块：
 * 预览图
 * 描述信息
 * 推荐信息
 */
public class DetailPageFragment extends PagerFragment implements DetailPageContract.View, BaseRecyclerAdapter.OnItemClickListener<Visible>
, LoadMoreListener, View.OnClickListener{

    /**
     * Argument keys, read back in onCreate; the meta is stored as a Parcelable.
     */
    private static final String EXTRA_APP_META = "extra_app_meta";
    private static final String EXTRA_FROM_LOCATION = "extra_from_location";
    /**
     * Assigned by the presenter's own constructor through setPresenter.
     */
    private DetailPageContract.Presenter mPresenter;
    /**
     * Taken from the arguments; it stays null until setupDetailInfos fills it from the loaded
     * detail when no meta was passed in.
     */
    private AppMeta mAppMeta;
    private ContentProgressBar mLargeDownloadButton;
    private PackageManager mPackageManager;
    /**
     * Created once by updateAppMeta; non-null means the meta is already bound to the package
     * manager, and onClick reads the current download status from it.
     */
    private PlainStatusChangedImpl mListenerWrapper;
    /**
     * Created with no items; showRecommends hands it the presenter's list on the first non-empty
     * batch.
     */
    private LoadMoreRecyclerAdapter mRecAdapter;

    private LinearLayout mSampleImageContainer;
    private TextView mAppDescription;
    private RecyclerView mRecRecyclerView;
    /**
     * Appended to the page name in the download button's page info when it is not empty.
     */
    private String fromLocation;

    private TextView mRecLabel;
    private TextView mAllComments;
    private View mCommentsContainer;

    private TextView mDescriptionLabel;
    private View mCommentsLabelContainer;


    /**
     * Both values go into the arguments so they come back with the fragment when the system
     * recreates it; fromLocation may be null or empty.
     */
    public static DetailPageFragment create(AppMeta appMeta, String fromLocation){
        DetailPageFragment instance = new DetailPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_APP_META, appMeta);
        args.putString(EXTRA_FROM_LOCATION, fromLocation);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Pages getPage() {
        return Pages.DETAIL;
    }

    @Override
    public void setPresenter(DetailPageContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mAppMeta = args.getParcelable(EXTRA_APP_META);
        fromLocation = args.getString(EXTRA_FROM_LOCATION);
        // The instance is not stored here because the constructor registers itself through
        // setPresenter; it also calls getActivity, which is attached by this point.
        new DetailPagePresenter(this);
        mPackageManager = PackageManager.get();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_detail_page, container, false);
        mSampleImageContainer = (LinearLayout) root.findViewById(R.id.sample_image_container);
        mAppDescription = (TextView) root.findViewById(R.id.app_description);
        mRecRecyclerView = (RecyclerView) root.findViewById(R.id.rec_recycler_view);
        // horizontal, reversed layout
        mRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 0, true));
        mRecLabel = (TextView) root.findViewById(R.id.recommend_label);
        mAllComments = (TextView) root.findViewById(R.id.all_comments);
        mCommentsContainer = root.findViewById(R.id.comment_container);
        mDescriptionLabel = (TextView) root.findViewById(R.id.description_label);
        mCommentsLabelContainer = root.findViewById(R.id.comment_label_container);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The large button belongs to the host activity, so it is fetched only once the activity
        // exists; the cast means this fragment must be hosted by a DetailActivity.
        mLargeDownloadButton = ((DetailActivity)getActivity()).getLargeButton();
        mLargeDownloadButton.setOnClickListener(this);
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory
                .Builder(mRecRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.HORIZON_APP_ITEM, AppMeta.class)
                .build();
        // Null initial items: showRecommends supplies them on the first non-empty batch, and later
        // pages only trigger insert notifications.
        mRecAdapter = new LoadMoreRecyclerAdapter(getActivity(), null, factory, this);
        mRecAdapter.setLoadMoreFeetRes(R.layout.load_more_feet_vetical);
        mRecAdapter.setOnItemClickListener(this);
        mRecRecyclerView.setAdapter(mRecAdapter);
        // The adapter is set up first because the presenter's later callbacks use it; subscribe
        // starts the detail request, and updateAppMeta binds the button now if the arguments
        // carried a meta.
        mPresenter.subscribe();
        updateAppMeta();
    }

    @Override
    public void setupDetailInfos(AppDetailMeta data) {
        List<String> imageUrls = data.getImageUrls();
        int childCount = mSampleImageContainer.getChildCount();
        View target;
        // Walks the preview slots from last to first, so removeViewAt only shifts children already
        // visited; for example, five slots and three URLs remove slots 4 and 3, then load slots 2,
        // 1 and 0.
        for(int i = childCount - 1; i >= 0; i--){
            final int pos = i;
            target = mSampleImageContainer.getChildAt(pos);
            if(pos < imageUrls.size()){
                // Any slot that receives an image must be an ImageView in the layout; anything
                // else aborts with an exception.
                if(!(target instanceof ImageView)){
                    throw new RuntimeException("Layout error!");
                }
                ImageView imageView = (ImageView) target;
                ImageLoader.loadPoster(imageView, imageUrls.get(pos));
                // The final copy pos lets the click handler open the image browser on the full URL
                // list at this image's index.
                target.setOnClickListener(v -> ImageBrowseActivity.startBrowsingImage(getActivity(), imageUrls, pos));
            }else {
                mSampleImageContainer.removeViewAt(pos);
            }
        }

        // With no argument meta, the detail's own meta is used, so the following updateAppMeta can
        // bind the button now; if a meta was already bound, that call does nothing.
        if(mAppMeta == null){
            mAppMeta = data.getAppMeta();
        }
        updateAppMeta();

        // The description comes from the loaded detail's meta, while the comments below read
        // mAppMeta, which is the argument meta when one was given.
        String description = data.getAppMeta().getDescription();
        if(!TextUtils.isEmpty(description)){
            SoftUtil.visibleView(mDescriptionLabel, mAppDescription);
            mAppDescription.setText(description);
        }else{
            // 不要描述信息
            SoftUtil.goneView(mDescriptionLabel, mAppDescription);
        }

        if(mAppMeta != null){
            List<CommentMeta> comments = mAppMeta.getComments();
            // With no comments, the label and container keep the visibility the layout gives them,
            // and the all-comments link gets no click listener.
            if(comments != null && comments.size() > 0) {
                SoftUtil.visibleView(mCommentsLabelContainer);
                SoftUtil.visibleView(mCommentsContainer);
                View[] mSampleComments = new View[]{
                        mCommentsContainer.findViewById(R.id.comments_sample1),
                        mCommentsContainer.findViewById(R.id.comments_sample2)};

                // There are two fixed sample slots, each filled from the comment at the same index
                // or hidden; for example, one comment fills slot 0 and hides slot 1.
                int size = mSampleComments.length;
                for (int i = size - 1; i >= 0; i--) {
                    if (i < comments.size()) {
                        fillComment(mSampleComments[i], comments.get(i), i);
                    } else {
                        SoftUtil.goneView(mSampleComments[i]);
                    }
                }

                mAllComments.setOnClickListener(this);
            }
        }
    }

    /**
     * Wraps an already inflated layout view in a comment view holder, limits the text to two lines
     * and passes the slot's parent view to setUpView.
     */
    void fillComment(View itemView, CommentMeta commentMeta, int position){
        UserCommentViewHolder holder = new UserCommentViewHolder(itemView);
        holder.setContentLines(2);
        holder.setUpView(commentMeta, position, (View) itemView.getParent());
    }

    /**
     * Binds only once and only after a meta is known; it runs from onActivityCreated and again
     * from setupDetailInfos, and the mListenerWrapper check stops a second bind.
     */
    private void updateAppMeta() {
        if(mListenerWrapper == null && mAppMeta != null) {
            mListenerWrapper = new PlainStatusChangedImpl.Builder()
                    .addContentProgress(mLargeDownloadButton)
                    .build();
            mPackageManager.bind(mAppMeta, mListenerWrapper);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        if (id == R.id.large_download_button) {
            // The button acts only after binding has produced a status; busy mode is switched on
            // before ConvertUtils takes over.
            if(mListenerWrapper != null && mAppMeta != null){
                Status status = mListenerWrapper.getStatus();
                if(status != null) {
                    mLargeDownloadButton.enableBusyMode(true);
                    // This gives page info such as "detail", or "detail$home" when fromLocation is
                    // "home".
                    String pageInfo = getPage().name().toLowerCase();
                    if(!TextUtils.isEmpty(fromLocation)){
                        pageInfo += "$" + fromLocation;
                    }
                    ConvertUtils.actionNormal(mPackageManager, mAppMeta, status, pageInfo);
                }
            }
        } else if (id == R.id.all_comments) {
            // Jumps the host pager to the comments tab; the casts need a DetailActivity host whose
            // pager uses a DetailPagerAdapter.
            DetailActivity activity = (DetailActivity) getActivity();
            ViewPager pager = activity.getViewPager();
            if(pager != null){
                pager.setCurrentItem(((DetailPagerAdapter) pager.getAdapter()).COMMENT);
            }
        }
    }

    @Override
    public int getAppId() {
        // The presenter calls this each time it starts a detail or page request.
        return mAppMeta.getAppId();
    }

    @Override
    public void showRecommends(List<Visible> data) {
        // An empty batch hides the section with INVISIBLE, so it keeps its layout space.
        if(!Utils.isEmpty(data)){
            SoftUtil.visibleView(mRecLabel, mRecRecyclerView);
            // Items are handed over only on the first non-empty call; later calls just refresh the
            // adapter.
            if(mRecAdapter.getVisibles() == null){
                mRecAdapter.setVisibles(data);
            }
            mRecAdapter.notifyDataSetChanged();
        }else{
            SoftUtil.invisibleView(mRecLabel, mRecRecyclerView);
        }

    }

    @Override
    public void notifyRecDataAdded(int start, int itemNum) {
        // A zero-item batch sends no notification.
        if(itemNum > 0){
            mRecAdapter.notifyItemRangeInserted(start, itemNum);
        }
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> viewHolder) {
        // Only app items open a page: another DetailActivity starts for the clicked app, with the
        // holder's shared element and this page's lowercased name as the source.
        if(data instanceof AppMeta){
            AppMeta itemClicked = (AppMeta) data;
            SharePair shareElement = viewHolder.getShareElement();
            int appId = itemClicked.getAppId();
            DetailActivity.startDetail(getActivity(), itemClicked, getPage().name().toLowerCase(), appId, shareElement, -1 );
        }
    }

    @Override
    public boolean onLoadMore(int nextPage) {
        // Returns the presenter's answer, which is false while an earlier page request has not yet
        // been released.
        return mPresenter.loadMoreRecommends(nextPage);
    }

    @Override
    public LoadMoreCallback getCallback() {
        // The presenter builds its load-more observer from this callback.
        return mRecAdapter.getCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's subscriptions stops pending responses from reaching this
        // fragment after it is destroyed.
        mPresenter.unSubscribe();
    }
}
