/*
 * Shows one promoted app from a fixed category and lets the user open its detail page, download it
 * or close the dialog. onCreate wires the views and calls loadApp, whose result reaches
 * showResults on the main thread and sets mAppMeta; the download and image clicks do nothing until
 * then. Every exit passes through dismiss, which sends an ignore report unless download was
 * pressed and hands the request to BusinessUtil.release. The back key and outside touches do
 * nothing.
 */
package com.lorrelix.softcenter.ui.pack;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.PagerDialog;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class KeyDialog extends PagerDialog implements View.OnClickListener {

    private ImageView mImage;
    private ImageView mClose;
    private TextView mName;
    private TextView mDownload;
    private Subscription mSub;

    private AppMeta mAppMeta;

    /**
     * True until download is pressed; dismiss clears it, so the ignore report is sent at most once
     * per dialog.
     */
    private boolean mIgnore = true;

    private Pages mPage;

    public KeyDialog(@NonNull Context context, Pages page) {
        super(context, R.style.NoneTitleDialog);
        mPage = page;
    }

    @Override
    public Pages getPage() {
        // Always KEY_DIALOG, even when built for PUSH_KEY_DIALOG, so the download position and
        // detail source are both "key_dialog"; mPage is used only for the reports.
        return Pages.KEY_DIALOG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_key_app);

        mImage = findViewById(R.id.image);
        mClose = findViewById(R.id.close);
        mName = findViewById(R.id.name);
        mDownload = findViewById(R.id.download);
        mDownload.setOnClickListener(this);
        mImage.setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        mClose.setOnClickListener(this);
        loadApp();
    }

    private void loadApp() {
        // Flattens the returned list into single apps, keeps those passing filterChargeApp and
        // takes the first, so showResults runs at most once on success; a failure passes null
        // instead.
        mSub = ApiManager.getApiService(getContext()).getNewAppCategory(Constants.KEY_DIALOG_CATEGORY_ID, 1, 20)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.result2List(AppMeta.class))
                .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                .filter(BusinessUtil.filterChargeApp())
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppMeta>() {
                    @Override
                    public void call(AppMeta meta) {
                        showResults(meta);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showResults(null);
                    }
                });
    }

    private void showResults(AppMeta metas) {
        // Null means the load failed: the failure is reported, then dismiss also sends the ignore
        // report because mIgnore is still true.
        if (metas == null) {
            CompatStatics.packActionReport("关闭-error", mPage);
            dismiss();
            return;
        }
        mAppMeta = metas;
        String hor = metas.getLandscapeImgUrl();
        String ver = metas.getPortraitImgUrl();
        // Landscape wins whenever present; portrait is used only if landscape is empty, and with
        // both empty no image is loaded.
        if (!TextUtils.isEmpty(hor)) {
            ver = hor;
        }
        if (!TextUtils.isEmpty(ver)) {
            ImageLoader.loadPoster(mImage, ver);
        }
        mName.setText(metas.getAppName());
        mName.setBackground(null);
    }

    @Override
    public void show() {
        super.show();
        CompatStatics.packActionReport("展示", mPage);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close and image clicks leave mIgnore true, so dismiss adds an ignore report after them.
        if (viewId == R.id.close) {
            CompatStatics.packActionReport("关闭-icon", mPage);
            dismiss();
        } else if (viewId == R.id.download && mAppMeta != null) {
            // Cleared before dismiss so this path skips the ignore report.
            mIgnore = false;
            PackageManager.get().create().meta(mAppMeta).pos(getPage().name().toLowerCase()).canPause(false).autoAction();
            dismiss();
        } else if (viewId == R.id.image && mAppMeta != null) {
            DetailActivity.startDetail(getContext(), getPage().name().toLowerCase(), mAppMeta.getAppId(), false, false);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mIgnore) {
            mIgnore = false;
            CompatStatics.packActionReport("忽略", mPage);
        }
        BusinessUtil.release(mSub);
    }
}
