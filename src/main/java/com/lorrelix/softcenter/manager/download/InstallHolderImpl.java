/*
 * Hands a downloaded APK to the system installer on qualifying devices, then watches how fast the
 * foreground activity comes back to spot an install screen that closed at once. onInstalled
 * records the top activity's hash code and starts the install. pause and resume must be forwarded
 * by the caller for each activity, and they time the gap for the tracked activity only. A short
 * gap shows a reminder dialog pointing to the install permission setting. The tracked hash and
 * pause time are shared singleton state, cleared by reset on every install attempt and on the
 * first matching resume.
 */
package com.lorrelix.softcenter.manager.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lorrelix.apkmanager.core.InstallHolder;
import com.lorrelix.apkmanager.core.Request;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.manager.NewBuddyManager;
import com.lorrelix.softcenter.manager.OnlineParams;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class InstallHolderImpl implements InstallHolder {

    private static InstallHolderImpl sHolder;

    public static InstallHolderImpl get() {
        if (sHolder == null) {
            sHolder = new InstallHolderImpl();
        }
        return sHolder;
    }

    private InstallHolderImpl() {
    }

    private static final String TAG = InstallHolderImpl.class.getSimpleName();

    /**
     * 暂停到恢复的间隔小于此值时弹出开启安装权限的提示。
     */
    private static final long FORBID_INT = 1000;

    /**
     * 新用户使用的暂停到恢复的间隔上限。
     */
    private static final long NEW_BUDDY_INT = 2000;

    private static final String FORBID_TIP_KEY = "oppo_installer_install_permission2";

    /**
     * Time the tracked activity last paused, or -1 after reset.
     */
    private long mStartPauseTimestamp;

    /**
     * Hash code of the activity that was on top when the install started. -1 means nothing is
     * tracked.
     */
    private int mTopActivityHashCode;

    @Override
    public boolean onInstalled(Request request) {
        File file = new File(request.filePath());
        return onInstalled(file);
    }

    /**
     * Returns true only when it launched the install itself, so false leaves the caller to install
     * another way. The opt-out flag, a current top activity, the device check and the online gray
     * test must all pass.
     */
    public boolean onInstalled(File file) {
        reset();

        Context context = BaseApp.sContext;
        Activity topActivity = BaseApp.sTopActivity;
        boolean forbidDialog = PrefUtil.getBoolean(context, FORBID_TIP_KEY, false);
        boolean canUseIt = !forbidDialog && topActivity != null
                && BusinessUtil.isOppoDevice() &&
                OnlineParams.get(context).grayTest("oppo_install_optimize");
        boolean available = false;
        if (canUseIt) {
            mTopActivityHashCode = getTopActivityHashCode();
            AppUtils.install(topActivity, file);
            available = true;
        }
        return available;
    }

    public void pause(Activity activity) {
        if (activity.hashCode() == mTopActivityHashCode) {
            mStartPauseTimestamp = System.currentTimeMillis();
        }
    }

    public void resume(Activity activity) {
        if (activity.hashCode() == mTopActivityHashCode) {
            long resumeTimestamp = System.currentTimeMillis();
            // If pause never fired, the start is -1 and the difference is the whole clock value,
            // far above both limits, so no dialog shows.
            long timeDiff = resumeTimestamp - mStartPauseTimestamp;
            // Clearing before the checks means one install yields at most one dialog, even if the
            // activity pauses and resumes again later.
            reset();
            // The do-while(false) lets the new-user branch break out so the dialog is not shown
            // twice. Example: a new user back after 1500 ms gets the dialog under the 2000 ms
            // limit. An existing user with the same gap gets none, since 1500 is not below 1000.
            do {
                if (NewBuddyManager.get().isNewBuddy()) {
                    if (timeDiff > 0 && timeDiff < NEW_BUDDY_INT) {
                        showDialog(activity);
                        break;
                    }
                }
                if (timeDiff > 0 && timeDiff < FORBID_INT) {
                    showDialog(activity);
                }
            } while (false);
        }
    }

    private void reset() {
        mTopActivityHashCode = -1;
        mStartPauseTimestamp = -1;
    }

    private int getTopActivityHashCode() {
        return BaseApp.sTopActivity != null ? BaseApp.sTopActivity.hashCode() : -1;
    }

    private WeakReference<RemindOpenInstallPermissionDialog> mDialogRef;

    private void showDialog(Activity activity) {
        // If an earlier dialog is still showing, it is dismissed rather than stacking a second
        // one, and only a newly shown dialog is reported. The WeakReference keeps the singleton
        // from holding the dialog and its activity once they are gone.
        activity.runOnUiThread(() -> {
                    RemindOpenInstallPermissionDialog dialog = mDialogRef != null ? mDialogRef.get() : null;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    } else {
                        dialog = new RemindOpenInstallPermissionDialog(activity);
                        dialog.show();
                        mDialogRef = new WeakReference<>(dialog);
                        CompatStatics.oppoInstallOptimize("dialog_show");
                    }
                }
        );
    }

    private static class RemindOpenInstallPermissionDialog extends Dialog implements View.OnClickListener {

        private Activity mActivity;

        private RemindOpenInstallPermissionDialog(@NonNull Activity context) {
            super(context);
            mActivity = context;
            // Not cancelable, so back presses and outside taps do nothing and one of the three
            // buttons must close it.
            setCancelable(false);

            setContentView(R.layout.dialog_remind_open_install_permission);
            findViewById(R.id.close).setOnClickListener(this);
            findViewById(R.id.go_setting).setOnClickListener(this);
            findViewById(R.id.no_longer_tips).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.close) {
                dismiss();
                CompatStatics.oppoInstallOptimize("close_dialog");
            } else if (id == R.id.go_setting) {
                AppUtils.openOPPOPackageInstallerSetting(mActivity);
                CompatStatics.oppoInstallOptimize("click_setting");
                dismiss();
            } else if (id == R.id.no_longer_tips) {
                // Setting this flag makes every later onInstalled return false, turning the whole
                // flow off for this user.
                PrefUtil.putBoolean(mActivity, FORBID_TIP_KEY, true);
                CompatStatics.oppoInstallOptimize("no_longer_tips");
                dismiss();
            }
        }
    }
}
