/*
 * Binds one app entry as a poster card with a landscape image, name, tags, small icon, up to two
 * sample comments and a download button. The status listener is built once in the constructor
 * around the button only. setUpView binds the model with that listener to the package manager and
 * fills each comment slot by wrapping the slot view in a fresh UserCommentViewHolder. A click
 * passes the listener's current status, with a page-and-form position string, to
 * ConvertUtils.actionNormal.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.PlainStatusChangedImpl;
import com.lorrelix.softcenter.statistics.enums.Forms;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.DownloadableViewHolder;
import com.lorrelix.textprogressbar.ContentProgressBar;

import java.util.List;

public class PosterAppViewHolder extends DownloadableViewHolder<AppMeta> implements View.OnClickListener {

    private final TextView mName;
    private final ContentProgressBar mDownloadButton;
    private final LinearLayout mTagsContainer;
    private final ImageView mIcon;
    private final ImageView mPoster;
    /**
     * Two fixed slots; slot i shows comments.get(i), so only the first two comments of a model are
     * ever displayed.
     */
    private final View[] mSampleComments;
    private final TextView mCommentsLabel;
    private final PlainStatusChangedImpl mWrapListener;
    private final PackageManager mApkManager;
    private AppMeta mAppMeta;

    public PosterAppViewHolder(Pages pages, View itemView) {
        super(pages, itemView);
        mName = itemView.findViewById(R.id.name);
        mDownloadButton = itemView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);
        mTagsContainer = itemView.findViewById(R.id.tags_container);
        mPoster = itemView.findViewById(R.id.poster);
        mIcon = itemView.findViewById(R.id.icon);
        mSampleComments = new View[2];
        mSampleComments[0] = itemView.findViewById(R.id.comments_sample1);
        mSampleComments[1] = itemView.findViewById(R.id.comments_sample2);
        mCommentsLabel = itemView.findViewById(R.id.comments_label);
        mWrapListener = new PlainStatusChangedImpl.Builder()
                .addContentProgress(mDownloadButton).build();
        mApkManager = PackageManager.get();
    }

    @Override
    public void setUpView(AppMeta model, int position,View container) {
        // The model must be non-null here, since its getters are called directly.
        mAppMeta = model;
        String imgUrl = model.getLandscapeImgUrl();
        // With no landscape URL the poster is hidden, but getShareElement still returns the hidden
        // poster view.
        if (TextUtils.isEmpty(imgUrl)) {
            mPoster.setVisibility(View.GONE);
        } else {
            mPoster.setVisibility(View.VISIBLE);
            ImageLoader.loadPoster(mPoster, imgUrl);
        }
        mName.setText(model.getAppName());
        BusinessUtil.addTags(mTagsContainer, model);
        List<CommentMeta> comments = model.getComments();
        if (comments != null && comments.size() > 0) {
            SoftUtil.visibleView(mCommentsLabel);
            // Slot i is shown only when the list has an entry at index i. With one comment, slot 1
            // is hidden and slot 0 shows comments.get(0); with three comments, both slots are
            // filled and the third is ignored.
            for (int i = 1; i >= 0; i--) {
                if (i < comments.size()) {
                    SoftUtil.visibleView(mSampleComments[i]);
                    fillComment(mSampleComments[i], comments.get(i), i);
                } else {
                    SoftUtil.goneView(mSampleComments[i]);
                }
            }
        } else {
            // No comments at all hides both slots and the label.
            SoftUtil.goneView(mSampleComments);
            SoftUtil.goneView(mCommentsLabel);
        }
        ImageLoader.loadSmallIcon(mIcon, model.getIconUrl());
        mApkManager.bind(model, mWrapListener);
    }

    /**
     * Each call makes a new holder that only looks up views inside the slot. The content is capped
     * at two lines, and the slot's parent is passed as the container along with the slot index.
     */
    void fillComment(View itemView, CommentMeta meta, int position) {
        UserCommentViewHolder holder = new UserCommentViewHolder(itemView);
        holder.setContentLines(2);
        holder.setUpView(meta, position, (View) itemView.getParent());
    }

    @Override
    public SharePair getShareElement() {
        return new SharePair(DetailActivity.SHARE_POSTER_KEY, mPoster);
    }

    @Override
    public void onClick(View v) {
        if (mAppMeta != null) {
            Status status = mWrapListener.getStatus();
            if (status != null) {
                // Busy mode is switched on before the action starts, and only when a status
                // exists.
                mDownloadButton.enableBusyMode(true);
                // The position string is the lower-cased page name, followed by "-" and the
                // lower-cased form name when a form is set.
                String pos = getPage().name().toLowerCase();
                Forms form = getForm();
                if (form != null) {
                    pos = pos + "-" + form.name().toLowerCase();
                }
                ConvertUtils.actionNormal(mApkManager, mAppMeta,
                        status, pos);
            }
        }
    }
}
