/*
 * Shows a locally stored APK as icon, name and a button labelled open or install, chosen by
 * whether its package is installed at bind time. Clicks on icon, name and button share one
 * handler. Installed apps launch only from the button, while uninstalled ones re-check the file
 * and install state before reporting the click and starting installation.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

import java.io.File;

public class HorizonLocalViewHolder extends BaseViewHolder<LocalAppMeta> implements View.OnClickListener {
    private ImageView mIcon;
    private TextView mName;
    private TextView mInstall;
    private LocalAppMeta mMeta;
    /**
     * captured in setUpView; onClick branches on this value without querying again
     */
    private boolean mInstalled;

    public HorizonLocalViewHolder(View itemView) {
        super(itemView);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);
        mName = (TextView) itemView.findViewById(R.id.name);
        mInstall = (TextView) itemView.findViewById(R.id.install);
        mIcon.setOnClickListener(this);
        mName.setOnClickListener(this);
        mInstall.setOnClickListener(this);
    }

    @Override
    public void setUpView(LocalAppMeta om, int position, View lastContainer) {
        mMeta = om;
        mIcon.setImageDrawable(om.getIcon());
        mName.setText(om.getName());
        mInstalled = AppUtils.isInstalled(itemView.getContext(), om.getPackageName());
        if (mInstalled) {
            mInstall.setText(R.string.open);
        } else {
            mInstall.setText(R.string.install);
        }
    }

    @Override
    public void onClick(View v) {
        if (mInstalled) {//已安装可以打开应用
            // icon and name clicks do nothing for an installed app; only the button launches it
            if (v.getId() == R.id.install)
                AppUtils.launcher(v.getContext(), mMeta.getPackageName());
        } else {//未安装可以安装应用
            // the APK and install state may have changed since binding; an invalid file or a
            // package installed meanwhile shows the deletion warning toast
            File file = new File(mMeta.getFilePath());
            if (AppUtils.isValidApk(v.getContext(), file) && !AppUtils.isInstalled(v.getContext(), mMeta.getPackageName())) {
                CompatStatics.reportHomeRemindInstallClick(mMeta.getPackageName());
                PackageManager.get().install(file, "remind item");
            } else {
                AppUtils.showShortToast(v.getContext(), R.string.package_delete_waring);
            }
        }
    }
}
