/*
 * Lets the user send a feedback message through the API service along with the device id. Before
 * sending, the commit button checks the text length, checks that BusinessUtil.isRelease accepts
 * the previous request, and checks that a day has passed since the last accepted message. Back
 * navigation is blocked until the request ends. A result of 0 counts as success and stores the
 * current time, which starts the next one-day wait. A counter under the field shows the current
 * length against the 512-character limit.
 */
package com.lorrelix.softcenter.ui.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.Response;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.textprogressbar.ContentProgressBar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MsgBoardActivity extends NavbarActivity implements View.OnClickListener, TextWatcher {
    /**
     * Preference key holding the epoch millis of the last message the server accepted.
     */
    private static final String LAST_SUCCEED_REPORT_MSG_TIME = "last_succeed_report_msg_time";
    private EditText mEditText;
    private ContentProgressBar mCommit;
    /**
     * True while a commit is in flight. Both the toolbar back button and the system back key are
     * ignored during that time.
     */
    private boolean mForbidBack;
    private Subscription mSubscribe;
    private PrefUtil mPrefUtil;
    private TextView mNumberIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_board);
        setTitleAlignment(Gravity.CENTER);
        setTitle(R.string.msg_board_title);
        mCommit = findViewById(R.id.commit);
        mEditText = findViewById(R.id.message);
        mNumberIndicator = findViewById(R.id.number_indicator);
        mCommit.setUpdateGap(100);
        mCommit.setText(R.string.commit);
        mCommit.setOnClickListener(this);
        // Routes the toolbar back click through onClick, so it can be blocked while a commit runs.
        setBackListener(this);
        mEditText.addTextChangedListener(this);
        mPrefUtil = PrefUtil.getInstance(this);
    }

    @Override
    public Pages getPage() {
        return Pages.MSG_BOARD;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit) {
            commitMessage();
        } else if (v.getId() == R.id.back) {
            if (!mForbidBack) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!mForbidBack) {
            super.onBackPressed();
        }
    }

    private void commitMessage() {
        String msg = mEditText.getText().toString();
        // Accepts 10 to 512 characters inclusive. A 9-character message is rejected here and a
        // 513-character one by the next check.
        if (TextUtils.isEmpty(msg) || msg.length() < 10) {
            AppUtils.showShortToast(MsgBoardActivity.this, R.string.lack_of_msg);
            return;
        }
        if (msg.length() > 512) {
            AppUtils.showShortToast(MsgBoardActivity.this, R.string.over_msg_count_limit);
            return;
        }
        // Rejects a new commit while BusinessUtil.isRelease does not accept the previous
        // subscription.
        if (!BusinessUtil.isRelease(mSubscribe)) {
            AppUtils.showShortToast(MsgBoardActivity.this, R.string.msg_commit_failed);
            return;
        }
        long time = mPrefUtil.getLong(LAST_SUCCEED_REPORT_MSG_TIME);
        // The wait is 24*60*60*1000 = 86,400,000 ms from the last accepted message, so a retry
        // three hours later (10,800,000 ms) is refused.
        if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
            AppUtils.showShortToast(MsgBoardActivity.this, R.string.msg_commit_too_much);
            return;
        }
        // Back is blocked before the request starts, and releaseCommit lifts the block on either
        // error or completion.
        startCommit();
        ApiService apiService = ApiManager.getApiService(MsgBoardActivity.this);
        mSubscribe = apiService.commitUserFeedback(AppUtils.getDeviceId(this), msg, "None")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::response, throwable -> {
                    releaseCommit();
                    AppUtils.showShortToast(MsgBoardActivity.this, R.string.please_connect_work);
                }, this::releaseCommit);

    }

    private void response(Response response) {
        int result = response.getResult();
        // Only result 0 records the time, so a rejected message does not start the one-day wait.
        if (result == 0) {
            mPrefUtil.putLong(LAST_SUCCEED_REPORT_MSG_TIME, System.currentTimeMillis());
        }
        AppUtils.showShortToast(MsgBoardActivity.this, result == 0 ? R.string.msg_commit_succeed : R.string.msg_commit_failed);
    }

    private void startCommit() {
        mForbidBack = true;
        mCommit.enableBusyMode(true);
    }

    private void releaseCommit() {
        mForbidBack = false;
        mCommit.enableBusyMode(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusinessUtil.release(mSubscribe);
        releaseCommit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Updates the counter on every edit. It shows for example "600/512" in red once the text
        // passes the limit that commitMessage enforces, and uses gray otherwise.
        if (s != null) {
            String msg = s.toString();
            int len = msg.length();
            if (len > 512) {
                mNumberIndicator.setTextColor(Color.RED);
            } else {
                mNumberIndicator.setTextColor(Color.GRAY);
            }
            mNumberIndicator.setText(len + "/" + 512);
        }
    }
}
