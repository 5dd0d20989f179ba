/*
 * Shows one app as icon, name and a download progress button in a horizontal strip. The
 * constructor builds a status listener around the button, and setUpView binds the app to the
 * package manager with that listener. A button click reads the current status and hands it to
 * ConvertUtils.actionNormal along with a statistics position built from the page and the optional
 * form. getShareElement offers the icon for the detail-screen transition.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.apkmanager.manager.Status;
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
import com.lorrelix.softcenter.viewholder.DownloadableViewHolder;
import com.lorrelix.textprogressbar.ContentProgressBar;

public class HorizonViewHolder extends DownloadableViewHolder<AppMeta> implements View.OnClickListener {

    private ImageView mIcon;
    private ContentProgressBar mDownloadButton;
    private TextView mName;
    private PackageManager mPackageManager;
    private AppMeta mAppMeta;
    private PlainStatusChangedImpl mStatusChangedListener;
    private View.OnClickListener mCallback;

    public HorizonViewHolder(Pages page, View itemView) {
        super(page, itemView);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);
        mDownloadButton = (ContentProgressBar) itemView.findViewById(R.id.download_button);
        mName = (TextView) itemView.findViewById(R.id.name);
        mDownloadButton.setOnClickListener(this);
        mPackageManager = PackageManager.get();
        mStatusChangedListener = new PlainStatusChangedImpl.Builder()
                .addContentProgress(mDownloadButton)
                .build();
    }


    @Override
    public void setUpView(AppMeta om, int position, View lastContainer) {
        mAppMeta = om;
        ImageLoader.loadItemIcon(mIcon, om.getIconUrl());
        mName.setText(om.getAppName());
        // the same listener object is passed on every bind, so the button follows whichever app
        // was bound last
        mPackageManager.bind(om, mStatusChangedListener);
    }

    @Override
    public SharePair getShareElement() {
        return new SharePair(DetailActivity.SHARE_ICON_KEY, mIcon);
    }

    @Override
    public void onClick(View v) {
        if (mAppMeta != null) {
            Status status = mStatusChangedListener.getStatus();
            // while no status is known the click does nothing, including the external callback
            if (status != null) {
                // the external callback runs before the button enters busy mode and before the
                // download action
                if (mCallback != null)
                    mCallback.onClick(v);
                mDownloadButton.enableBusyMode(true);
                Pages page = getPage();
                Forms form = getForm();
                // e.g. page HOME with form CLISSSICS gives "home-clisssics"; with no form it stays
                // "home"
                String position = page.name().toLowerCase();
                if (form != null) {
                    position = position + "-" + form.name().toLowerCase();
                }
                ConvertUtils.actionNormal(mPackageManager, mAppMeta, status, position);
            }
        }
    }

    /**
     * the callback fires only for clicks that pass the app and status checks in onClick
     */
    public void setCallback(View.OnClickListener listener) {
        mCallback = listener;
    }

    /**
     * hiding the button also removes the only view wired to onClick
     */
    public void disableDownload() {
        mDownloadButton.setVisibility(View.GONE);
    }
}
