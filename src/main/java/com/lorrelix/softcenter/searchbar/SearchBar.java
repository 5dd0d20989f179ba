/*
 * Wires a toolbar's search field, feedback button and download-manager button to their activities,
 * and keeps a red badge showing the count of unfinished downloads. The badge is refreshed from a
 * background count when PackageManager reports a relevant status change, or when PackageReceiver
 * reports an install or uninstall. Both registrations happen in init, and onDestroy must be called
 * to release them.
 */
package com.lorrelix.softcenter.searchbar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.StatusChangedListener;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.feedback.MsgBoardActivity;
import com.lorrelix.softcenter.ui.search.SearchActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchBar implements View.OnClickListener, StatusChangedListener, PackageListener {

    private Activity mContext;
    private TextView mRedMark;
    private Subscription mSub;

    /**
     * Inflates tool_bar_content into lay before looking up its views; the other constructor
     * expects those views to be in lay already.
     */
    public SearchBar(Activity context, ViewGroup lay) {
        this.mContext = context;
        context.getLayoutInflater().inflate(R.layout.tool_bar_content, lay);
        init(lay);
    }

    public SearchBar(Activity context, View lay) {
        this.mContext = context;
        init(lay);
    }

    private void init(View lay) {
        EditText searchText = (EditText) lay.findViewById(R.id.input_text);
        searchText.setOnClickListener(this);
        ImageView feedbackMenu = (ImageView) lay.findViewById(R.id.feed_msg);
        feedbackMenu.setOnClickListener(this);
        ImageView downloadMenu = (ImageView) lay.findViewById(R.id.download_manager);
        downloadMenu.setOnClickListener(this);

        mRedMark = (TextView) lay.findViewById(R.id.red_mark);
        PackageManager.get().registerGlobalListener(this);
        // Keyed by hashCode(), which onDestroy uses to unregister the same entry.
        PackageReceiver.register(hashCode(), this);
    }

    public void onDestroy() {
        BusinessUtil.release(mSub);
        PackageReceiver.unregister(hashCode());
        PackageManager.get().unregisterGlobalListener(this);
    }

    public void updateUnfinishedTask() {
        // Cancels any pending count so only the latest result reaches the badge; the count is read
        // on an io thread and applied on the main thread.
        BusinessUtil.release(mSub);
        mSub = Observable
                .<Integer>create(subscriber -> subscriber.onNext(PackageManager.get().getUnfinishedCount()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateMark, Throwable::printStackTrace);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feed_msg) {
            CompatStatics.clickMsgBoard();
            mContext.startActivity(new Intent(mContext, MsgBoardActivity.class));
        } else if (id == R.id.download_manager) {
            mContext.startActivity(new Intent(mContext, DMActivity.class));
            CompatStatics.reportDmClick();
        } else if (id == R.id.input_text) {
            mContext.startActivity(new Intent(mContext, SearchActivity.class));
        }
    }

    private void updateMark(int count) {
        // A positive count is shown as text, e.g. 3 shows "3"; zero or below hides the badge.
        if (count > 0) {
            mRedMark.setText(count + "");
            mRedMark.setVisibility(View.VISIBLE);
        } else {
            mRedMark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChanged(Response response) {
        // Invalid responses never trigger a refresh.
        if (!response.isValid) {
            return;
        }
        int status = response.status();
        int action = response.request.action();
        // Refreshes only when a download completes, on any delete request, or when an install
        // request ends installed; other status changes leave the badge as it is.
        if (status == StatusModel.Status.COMPLETED || action == Action.DELETE
                || (status == StatusModel.Status.INSTALLED && action == Action.INSTALL)) {
            updateUnfinishedTask();
        }
    }

    @Override
    public void onInstalled(String pkg) {
        updateUnfinishedTask();
    }

    @Override
    public void onUpdated(String pkg) {

    }

    @Override
    public void onUninstalled(String pkg) {
        updateUnfinishedTask();
    }
}
