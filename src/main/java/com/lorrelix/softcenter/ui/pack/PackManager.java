/*
 * Decides which promotional dialog, if any, to show when an activity enters the soft center.
 * getSoftCenterDialog picks a page from the install state of one package, the daily limit, a
 * stored entry count and an online deadline, then bumps the count; getDialog turns the page into a
 * dialog or null.
 */
package com.lorrelix.softcenter.ui.pack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.manager.OnlineParams;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;

public class PackManager {

    private static final String TIMES_USER_ENTER = "softcenter_times_user_enter";

    public static Dialog getSoftCenterDialog(Activity activity) {
        Pages page = null;
        int times = PrefUtil.getInt(activity, TIMES_USER_ENTER, 0);
        // Requiring times > 0 means the recommendation is never chosen on the first entry;
        // otherwise the key dialog applies only before the deadline, and null means no dialog.
        if (!AppUtils.isInstalled(BaseApp.sContext, "com.bzia.idpaimn.cent") && RecSoftCenterDialog.isCanShow() && times > 0) {
            page = Pages.REC_SOFT_DIALOG;
        } else if (checkKeyDeadLine(activity)) {
            page = Pages.KEY_DIALOG;
        }
        PrefUtil.putInt(activity, TIMES_USER_ENTER, times + 1);
        return getDialog(page, activity);
    }

    // The online deadline is given in seconds since the epoch.
    private static boolean checkKeyDeadLine(Context context) {

        int sec = OnlineParams.get(context).getInt("key_app_deadline", 0);
        // Multiplying by a long avoids int overflow: 3,000,000 seconds times 1000 is
        // 3,000,000,000, beyond Integer.MAX_VALUE; a missing value gives 0, which is always in the
        // past.
        long timestamp = (long) (sec * 1000L);
        long curr = System.currentTimeMillis();
        if (curr < timestamp) {
            return true;
        }
        return false;
    }

    private static Dialog getDialog(Pages pages, Activity activity) {
        Dialog dialog = null;
        if (pages != null) {
            // Pages other than the key and recommendation pages fall through to PackDialog; the
            // report is sent only when a dialog is built.
            if (pages == Pages.KEY_DIALOG || pages == Pages.PUSH_KEY_DIALOG) {
                dialog = new KeyDialog(activity, pages);
            } else if (pages == Pages.REC_SOFT_DIALOG) {
                dialog = new RecSoftCenterDialog(activity);
            } else {
                dialog = new PackDialog(activity, pages);
            }
            CompatStatics.packDialogReport();
        }
        return dialog;
    }
}
