/*
 * Promotes a single fixed app with install and close buttons and limits itself to one showing per
 * day. onCreate stores the current time and isCanShow compares against it, while the install
 * button both opens the app's detail page and starts its download.
 */
package com.lorrelix.softcenter.ui.pack;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.base.PagerDialog;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;

public class RecSoftCenterDialog extends PagerDialog implements View.OnClickListener {
    private TextView mInstall;
    private ImageView mClose;

    private static final String LAST_SHOW_TIMESTAMP = "last_show_timestamp";

    public RecSoftCenterDialog(@NonNull Context context) {
        super(context, R.style.NoneTitleDialog);
        // The back key and outside touches cannot close it; only the two buttons can.
        setCancelable(false);
    }

    @Override
    public Pages getPage() {
        return Pages.REC_SOFT_DIALOG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written when the dialog is first shown through onCreate, not on dismissal, so the day
        // counts from the showing.
        PrefUtil.putLong(BaseApp.sContext, LAST_SHOW_TIMESTAMP, System.currentTimeMillis());
        setContentView(R.layout.dialog_rec_soft_center);
        mInstall = findViewById(R.id.install);
        mInstall.setOnClickListener(this);
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(this);
        CompatStatics.reportKeyboardAppStore("dialog_show");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.install) {
            // Both calls use the same fixed app id, and the position string is "rec_soft_dialog".
            DetailActivity.startDetail(getContext(), getPage().name().toLowerCase(), 943684, false, false);
            PackageManager.get().create().appId(943684).pos(getPage().name().toLowerCase()).canPause(false).autoAction();
            dismiss();
            CompatStatics.reportKeyboardAppStore("click_button");
        } else if (viewId == R.id.close) {
            dismiss();
            CompatStatics.reportKeyboardAppStore("close_dialog");
        }
    }

    // Shown at most once per day.
    public static boolean isCanShow() {
        // Needs strictly more than 86,400,000 ms since the stored time; with nothing stored the
        // default 0 makes the first check true.
        return System.currentTimeMillis() - PrefUtil.getLong(BaseApp.sContext, LAST_SHOW_TIMESTAMP, 0L) > 24 * 60 * 60 * 1000L;
    }
}
