/*
 * Binds a local APK row with name, version, icon, a checkbox and an install button that shows only
 * for packages not yet installed. Tapping the button installs the APK from its stored path, or
 * shows a toast when the file no longer exists.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

import java.io.File;

public class OptLocalViewHolder extends BaseViewHolder<LocalAppMeta> implements View.OnClickListener {
    private TextView mName;
    private TextView mInfo;
    private ImageView mIcon;
    /**
     * no listener is set on the checkbox here, so check state only flows from the meta into the
     * view
     */
    private CheckBox mCheckBox;
    private LocalAppMeta mMeta;
    private TextView mInstall;

    public OptLocalViewHolder(View itemView) {
        super(itemView);
        mName = (TextView) itemView.findViewById(R.id.name);
        mInfo = (TextView) itemView.findViewById(R.id.info);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);
        mInstall = (TextView) itemView.findViewById(R.id.install);
        mInstall.setOnClickListener(this);
    }

    @Override
    public void setUpView(LocalAppMeta om, int position, View lastContainer) {
        mMeta = om;
        mName.setText(om.getName());
        mInfo.setText(om.getVersionName());
        mIcon.setImageDrawable(om.getIcon());
        // taken from the meta so a recycled row shows the new item's selection, not the previous
        // one
        mCheckBox.setChecked(mMeta.isChecked());
        if (mMeta.isInstall())
            mInstall.setVisibility(View.GONE);
        else
            mInstall.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // null until the first setUpView, when clicks are ignored
        if (mMeta != null) {
            File file = new File(mMeta.getFilePath());
            if (file.exists()) {
                // only file existence is checked before installing, unlike the reminder row which
                // also validates the APK
                PackageManager.get().install(file, "apk manager");
            } else {
                AppUtils.showLongToast(view.getContext(), R.string.file_not_exist);
            }
        }
    }
}
