/*
 * Lets a logged-in user type a comment for one app and post it to the server, with a per-app daily
 * limit kept in preferences. onCreate reads the app id from the launching intent. If no host
 * account is logged in, it starts login and keeps the commit button disabled until onLogged
 * delivers a user. commitComment checks the user, the text length and the stored counter, then
 * calls the API on an IO thread and handles the reply on the main thread, updating the counter
 * only on success. Leaving with unsent text asks for confirmation, and afterTextChanged caps the
 * text at 512 characters.
 */
package com.lorrelix.softcenter.ui.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.textprogressbar.ContentProgressBar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WriteCommentActivity extends NavbarActivity implements View.OnClickListener, TextWatcher,
        AccountManager.LoggedResultCallback {

    /**
     * Key prefixes only: the app id is appended on every read and write, so each app keeps its own
     * window start and count, e.g. app 42 uses "last_comment_time_stamp42" and
     * "recent_comment_times42".
     */
    private static String LAST_COMMENT_TIME_STAMP = "last_comment_time_stamp";
    private static String RECENT_COMMENT_TIMES = "recent_comment_times";

    private EditText mEditText;
    private ContentProgressBar mCommit;

    private static String EXTRA_APP_ID = "extra_app_id";
    private int mAppId;
    /**
     * Set once a post succeeds and never cleared, so from then on back leaves without the dialog,
     * even if new text has been typed.
     */
    private boolean mCommentCommit;

    private PrefUtil mPrefUtil;
    private AlertDialog mBackDialog;

    private AccountManager.UserProfile mUser;
    private AccountManager mManager;

    /**
     * Passes the app id as an extra; if the extra is absent, onCreate falls back to 0 and every
     * key and request uses app 0.
     */
    public static void startWriteComment(Activity context, int appId) {
        Intent intent = new Intent(context, WriteCommentActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        context.startActivity(intent);
    }

    @Override
    public Pages getPage() {
        return Pages.WRITE_COMMENT;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);
        setTitle(R.string.write_comment);
        setTitleAlignment(Gravity.CENTER);
        Intent intent = getIntent();
        mAppId = intent.getIntExtra(EXTRA_APP_ID, 0);
        mCommit = (ContentProgressBar) findViewById(R.id.commit);
        mEditText = (EditText) findViewById(R.id.message);
        mCommit.setUpdateGap(100);
        mCommit.setText(R.string.commit);
        mEditText.addTextChangedListener(this);
        mCommit.setOnClickListener(this);
        setBackListener(this);
        mPrefUtil = PrefUtil.getInstance(this);

        mManager = AccountManager.get();
        // Without a logged-in account the button stays disabled until onLogged receives a non-null
        // user; commitComment checks mUser again in case it is still null.
        if (!mManager.isHostLogged()) {
            mManager.hostAccountLogin(this, this);
            mCommit.setEnabled(false);
        } else {
            mUser = mManager.getHostUserAccount();
        }
    }

    @Override
    public void onLogged(AccountManager.UserProfile user, String msg, int code) {
        // A null user (failed or cancelled login) leaves the button disabled, so the screen cannot
        // post until it is reopened.
        if (user != null) {
            mUser = user;
            mCommit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.commit) {
            commitComment();
        } else if (id == R.id.back) {
            confirmBack();
        }
    }

    @Override
    public void onBackPressed() {
        confirmBack();
    }

    private void confirmBack() {
        String comment = mEditText.getText().toString();
        // Leaves at once when a comment was already posted or the field is empty; otherwise asks
        // before throwing the text away.
        if (mCommentCommit || TextUtils.isEmpty(comment)) {
            finish();
            return;
        }
        // The dialog is kept in a field so the negative button can dismiss it; the positive button
        // finishes the activity.
        mBackDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mBackDialog != null) {
                            mBackDialog.dismiss();
                        }
                    }
                }).show();
    }

    private void commitComment() {

        // Starts login instead of posting; the tap itself is not replayed, so the user taps again
        // after onLogged fills mUser.
        if (mUser == null) {
            mManager.hostAccountLogin(this, this);
            return;
        }

        String comment = mEditText.getText().toString();
        // Text under 10 characters is rejected before any limit check or request.
        if (TextUtils.isEmpty(comment) || comment.length() < 10) {
            AppUtils.showShortToast(this, R.string.comment_too_short);
            return;
        }
        // Example of the check below: last window start 10 hours ago and count 5 gives 36,000,000
        // ms < 86,400,000, so the post is blocked. After 25 hours the window has passed and
        // posting is allowed. last and times are captured here and reused by the success handler,
        // not re-read.
        long current = System.currentTimeMillis();
        long last = mPrefUtil.getLong(LAST_COMMENT_TIME_STAMP + mAppId);
        int times = mPrefUtil.getInt(RECENT_COMMENT_TIMES + mAppId);

        // at most 5 comments per app within a day
        if (current - last < 86400000 && times >= 5) {
            AppUtils.showShortToast(this, R.string.comment_time_too_much);
            return;
        }
        // Busy mode is switched off in both the result and the error handler, so the button does
        // not stay busy after a reply.
        mCommit.enableBusyMode(true);
        ApiManager.getApiService(this).commitUserComment(mAppId, mUser.openid, mUser.token, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A result of 0 is the only value treated as success; any other value or a
                    // null response falls through to the failure toast below.
                    if (response != null) {
                        int result = response.getResult();
                        if (result == 0) {
                            mCommentCommit = true;
                            // A post that opens a window (no count yet, or more than 24 hours
                            // since the window's first post) stores its time and counts 1; later
                            // posts in the window count one more.
                            long curr = System.currentTimeMillis();
                            if (times == 0 || curr - last > 86400000) {
                                mPrefUtil.putLong(LAST_COMMENT_TIME_STAMP + mAppId, curr);
                                mPrefUtil.putInt(RECENT_COMMENT_TIMES + mAppId, 1);
                            } else {
                                mPrefUtil.putInt(RECENT_COMMENT_TIMES + mAppId, times + 1);
                            }
                            // Clearing the text after success leaves the field empty for a
                            // possible next comment; back then exits directly because
                            // mCommentCommit is set.
                            mEditText.setText("");
                            AppUtils.showShortToast(this, R.string.comment_succeed);
                        }
                    }
                    // Every response that is not a success shows this toast, even after an
                    // earlier success on this screen.
                    if (response == null || response.getResult() != 0) {
                        AppUtils.showLongToast(this, R.string.comment_failed);
                    }
                    mCommit.enableBusyMode(false);
                }, throwable -> {
                    // Transport or parsing errors land here and show a different message from a
                    // server reply with a non-zero result.
                    throwable.printStackTrace();
                    mCommit.enableBusyMode(false);
                    AppUtils.showShortToast(this, R.string.msg_commit_failed);
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: pasting 600 characters keeps the first 512. setText fires this listener again
        // with exactly 512, which passes the check and stops the repetition.
        if (s == null) return;
        if (s.length() > 512) {
            mEditText.setText(s.subSequence(0, 512));
            AppUtils.showShortToast(this, R.string.over_msg_count_limit);
        }
    }
}
