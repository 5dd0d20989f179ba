/*
 * Binds one app entry into a list row that shows its icon, name, description, tags, an optional
 * rank badge and a download button with extra progress views. setUpView stores the model, builds a
 * single status listener wired to the button, progress bar, size text and the two containers, and
 * binds the model with that listener to the instance returned by PackageManager.get(). A button
 * click reads the listener's current status. It then passes that status, with a position string
 * built from the page, the form, mPos and the come-from location, to ConvertUtils.actionNormal.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.PlainStatusChangedImpl;
import com.lorrelix.softcenter.statistics.enums.Forms;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.viewholder.DownloadableViewHolder;
import com.lorrelix.textprogressbar.ContentProgressBar;

public class PlainAppViewHolder extends DownloadableViewHolder<AppMeta> implements View.OnClickListener {

    /**
     * Rows at adapter positions 0 to 4 get a visible badge reading 1 to 5; position 5 and beyond
     * hide it.
     */
    private static final int MAX_RANK = 5;
    /**
     * Holds the model from the latest setUpView, including null; onClick does nothing while it is
     * null.
     */
    public AppMeta mAppMeta;

    private ImageView mIcon;
    private TextView mName;
    private TextView mDescription;
    private LinearLayout mTagsContainer;
    private ContentProgressBar mDownloadButton;
    private final PackageManager mApkManager;
    private final View mProgressContainer;
    private final ProgressBar mProgressBar;
    private final TextView mSizeInfo;
    private final View mInfoContainer;
    private PlainStatusChangedImpl mWrapListener;
    /**
     * Optional label from the three-argument constructor; when null or empty, the page name in
     * lower case becomes the base of the click's position string.
     */
    private final String mPos;
    private TextView mRankView;
    /**
     * Set through setComeFromLocation and read only when the page is DETAIL.
     */
    private String comeFromLocation;

    public PlainAppViewHolder(Pages pages, View itemView) {
        this(pages, null, itemView);
    }

    public PlainAppViewHolder(Pages pages, String pos, View itemView) {
        super(pages, itemView);
        mPos = pos;
        mIcon = itemView.findViewById(R.id.icon);
        mName = itemView.findViewById(R.id.name);
        mTagsContainer = itemView.findViewById(R.id.tags_container);
        mDescription = itemView.findViewById(R.id.description);
        mDownloadButton = itemView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);
        mProgressContainer = itemView.findViewById(R.id.progress_container);
        mInfoContainer = itemView.findViewById(R.id.info_container);
        mProgressBar = itemView.findViewById(R.id.progress_bar);
        mSizeInfo = itemView.findViewById(R.id.size_info);
        mRankView = itemView.findViewById(R.id.rank_icon);
        mApkManager = PackageManager.get();

        // Removes the layout-assigned backgrounds of the icon, name and description views.
        mIcon.setBackground(null);
        mName.setBackground(null);
        mDescription.setBackground(null);
    }

    /**
     * Built at most once per holder and then reused on every rebind, so the same listener object
     * is passed to each bind call. onClick reads it, and setUpView builds it before binding any
     * non-null model.
     */
    private void buildWrapListener() {
        if (mWrapListener == null) {
            PlainStatusChangedImpl.Builder builder = new PlainStatusChangedImpl.Builder()
                    .addContentProgress(mDownloadButton)
                    .addExtraProgress(mProgressBar).setDownloadInfo(mSizeInfo)
                    .setInfoContainer(mInfoContainer).setProgressContainer(mProgressContainer);
            mWrapListener = builder.build();
        }
    }

    @Override
    public void setUpView(AppMeta model, int position,View container) {
        // A null model is stored but leaves every view showing the previous row's content.
        mAppMeta = model;
        if (model != null) {
            buildWrapListener();
            ImageLoader.loadItemIcon(mIcon, model.getIconUrl());
            mName.setText(model.getAppName());
            mDescription.setText(model.getDescription());
            if (mRankView != null) {
                // Rank text is position plus one; for example, position 2 displays "3".
                if (position < MAX_RANK) {
                    mRankView.setVisibility(View.VISIBLE);
                    String rank = "" + (position + 1);
                    mRankView.setText(rank);
                } else {
                    mRankView.setVisibility(View.INVISIBLE);
                }
            }
            BusinessUtil.addTags(mTagsContainer, model);
            // Attaching the listener here routes later status and progress updates for this app to
            // this row's button and progress views.
            mApkManager.bind(model, mWrapListener);
        }
    }

    @Override
    public SharePair getShareElement() {
        return new SharePair(DetailActivity.SHARE_ICON_KEY, mIcon);
    }

    @Override
    public void onClick(View view) {
        if (mAppMeta != null) {
            Status status = mWrapListener.getStatus();
            // With no status known yet, the click is dropped and the button is not put into busy
            // mode.
            if (status != null) {
                mDownloadButton.enableBusyMode(true);
                // Example: with mPos null, the base is the lower-cased page name; with mPos "top",
                // the base is "top".
                String base = TextUtils.isEmpty(mPos) ? getPage().name().toLowerCase() : mPos;
                Forms form = getForm();
                // The form name is appended after a dash; "top" with a form named GRID gives
                // "top-grid".
                String withForm = form != null ? base + "-" + form.name().toLowerCase() : base;
                // On the DETAIL page with a non-empty come-from location, the result ignores mPos
                // and form entirely; "search" gives "detail$search".
                String withFrom = getPage() == Pages.DETAIL && !TextUtils.isEmpty(comeFromLocation) ? Pages.DETAIL.name().toLowerCase() + "$" + comeFromLocation : withForm;
                ConvertUtils.actionNormal(mApkManager, mAppMeta,
                        status, withFrom);
            }
        }
    }

    public void setComeFromLocation(String comeFromLocation) {
        this.comeFromLocation = comeFromLocation;
    }
}
