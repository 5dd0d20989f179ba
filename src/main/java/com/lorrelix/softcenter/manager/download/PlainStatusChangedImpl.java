/*
 * Shows each status change of one download on the views supplied through Builder. These are
 * content progress bars that also show status text, plain extra progress bars, a size and speed
 * label, and two containers of which one is visible at a time. onChanged converts the response's
 * action and status, updates each view that was set and skips null views. It also keeps the last
 * status for getStatus. A CACHE response refreshes the content bars' look without moving any
 * progress or writing the size label, and it shows the info container.
 */
package com.lorrelix.softcenter.manager.download;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.manager.Action;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.textprogressbar.ContentProgressBar;

import java.util.ArrayList;
import java.util.Locale;

public class PlainStatusChangedImpl implements StatusChangedListener {
    private final ArrayList<ContentProgressBar> mContentProgresses;
    private final ArrayList<ProgressBar> mExtraProgresses;
    private final TextView mDownloadInfo;
    private final View mInfoContainer;
    private final View mProgressContainer;
    private final TextView mStatusInfo;

    /**
     * The last status seen by onChanged; null until the first call.
     */
    private Status mStatus;

    private PlainStatusChangedImpl(Builder builder) {
        mContentProgresses = builder.mContentProgresses;
        mExtraProgresses = builder.mExtraProgresses;
        mDownloadInfo = builder.mDownloadInfo;
        mInfoContainer = builder.mInfoContainer;
        mProgressContainer = builder.mProgressContainer;
        mStatusInfo = builder.mStatusInfo;
    }

    @Override
    public void onChanged(Response response) {
        RequestProtocol protocol = response.request;
        Action action = ConvertUtils.actionConvert(protocol.action());
        mStatus = ConvertUtils.statusConvert(response.status());
        DownloadInfo info = response.info();
        int percent = 0;
        if (info != null) {
            percent = info.getPercent();
        }
        if (mStatus != Status.DOWNLOADING) {
            LogManager.d("status_changed", response.toString());
        }
        if (mContentProgresses != null) {
            for (ContentProgressBar progressBar : mContentProgresses) {
                // CACHE and UPDATE_UI responses leave a content bar's progress unchanged, while
                // busy mode, color and status text still refresh.
                if (action != Action.CACHE && action != Action.UPDATE_UI) {
                    progressBar.setProgress(percent);
                }
                // Busy mode is on only while PENDING and is switched off for every other status.
                progressBar.enableBusyMode(mStatus == Status.PENDING);

                progressBar.setPrimaryColor(R.color.continues);
                ConvertUtils.updateContentProgress(progressBar, mStatus, mStatusInfo);
            }
        }
        // Extra bars are skipped only for CACHE, so UPDATE_UI still moves them.
        if (mExtraProgresses != null && action != Action.CACHE) {
            for (ProgressBar progressBar : mExtraProgresses) {
                progressBar.setProgress(percent);
            }
        }
        // The progress container is shown only for a DOWNLOADING update that is not CACHE. Every
        // other case, including DOWNLOADING from CACHE, shows the info container instead.
        if (mStatus == Status.DOWNLOADING && action != Action.CACHE) {
            if (mProgressContainer != null) {
                mProgressContainer.setVisibility(View.VISIBLE);
            }
            if (mInfoContainer != null) {
                mInfoContainer.setVisibility(View.GONE);
            }
        } else {
            if (mProgressContainer != null) {
                mProgressContainer.setVisibility(View.GONE);
            }
            if (mInfoContainer != null) {
                mInfoContainer.setVisibility(View.VISIBLE);
            }
        }
        if (info != null && action != Action.CACHE) {
            Context context = BaseApp.sContext;
            // The label reads sofar/total. When rate is non-zero it is prefixed with the rate per
            // second and a tab, for example "1.2 MB/s\t3.4 MB/10 MB".
            String progress = String.format(Locale.CHINA, "%s/%s",
                    Formatter.formatFileSize(context, info.sofar), Formatter.formatFileSize(context, info.total));
            if (info.rate != 0) {
                progress = String.format(Locale.CHINA, "%s/s\t%s", Formatter.formatFileSize(context, info.rate), progress);
            }
            if (mDownloadInfo != null) {
                mDownloadInfo.setText(progress);
            }
        }
    }

    public Status getStatus() {
        // Reports DOWNLOADABLE until the first update arrives.
        return mStatus == null ? Status.DOWNLOADABLE : mStatus;
    }

    public static class Builder {
        /**
         * Both lists start empty and the constructor is private, so the list null checks in
         * onChanged always pass. Views that are never set stay null and are skipped.
         */
        private ArrayList<ContentProgressBar> mContentProgresses = new ArrayList<>();
        private ArrayList<ProgressBar> mExtraProgresses = new ArrayList<>();
        private TextView mDownloadInfo;
        private View mInfoContainer;
        private View mProgressContainer;
        public TextView mStatusInfo;

        public Builder addContentProgress(ContentProgressBar progressBar) {
            mContentProgresses.add(progressBar);
            return this;
        }

        public Builder addExtraProgress(ProgressBar progressBar) {
            mExtraProgresses.add(progressBar);
            return this;
        }

        public Builder setDownloadInfo(TextView downloadInfo) {
            mDownloadInfo = downloadInfo;
            return this;
        }

        public Builder setInfoContainer(View infoContainer) {
            mInfoContainer = infoContainer;
            return this;
        }

        public Builder setProgressContainer(View progressContainer) {
            mProgressContainer = progressContainer;
            return this;
        }

        public Builder setStatusInfo(TextView statusInfo) {
            mStatusInfo = statusInfo;
            return this;
        }

        public PlainStatusChangedImpl build() {
            return new PlainStatusChangedImpl(this);
        }
    }
}
