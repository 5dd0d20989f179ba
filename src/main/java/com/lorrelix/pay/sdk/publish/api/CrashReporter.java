/*
 * Catches uncaught exceptions process-wide, sends one crash report per distinct report text for a
 * signed-in user, then hands the crash on. install saves the previous default handler and puts
 * this singleton in its place once. uncaughtException formats device info and the exception chain
 * in the style of printStackTrace, hashes the text to skip crashes already recorded in
 * SharedPreferences, and starts reportCrash, which first fetches server time and then posts the
 * report. The thread then waits briefly and passes the exception to the saved handler, or kills
 * the process if there was none.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Previous default handler captured by install; when null, the process is killed directly
     * instead.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private boolean installed = false;

    private static CrashReporter instance = new CrashReporter();
    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void install() {
        // The flag makes repeated install calls harmless; without it a second call would save this
        // object as its own previous handler.
        if (!installed) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        User user = AccountManager.getInstance().getUser();
        // Without a signed-in user no report is built, so the crash is passed on at once.
        if (null == user){
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("----------- Device Info --------\n");
        sb.append(buildDeviceInfo());
        sb.append("\n---------Error Message Segmenting Line --------\n");
        try {
            appendThrowable(sb, "", e, null);
            final String errorMsg = sb.toString();

            // Each distinct crash is reported only once
            final String errorId = CommonUtil.md5(errorMsg);
            // The flag is keyed by the md5 of the full report text, so any difference in device
            // info or stack gives a new key and a new report.
            Boolean error = (Boolean) SharedPreferencesUtil.getData(errorId, false);
            if (!error) {
                Logger.error(errorMsg);
                // Marked before sending, so a report whose upload fails is not retried on the next
                // identical crash.
                SharedPreferencesUtil.putData(errorId, true);
                UserReq build = new UserReq(user, null);
                build.msg = errorMsg;
                reportCrash(build);
            }

            // Gives the report time to be sent before the process is ended.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        } catch (Exception ex) {
            // If building or storing the report throws, the error is logged and the method returns
            // without calling defaultHandler or killing the process.
            Logger.error(ex);
            ex.printStackTrace();
        }

        e.printStackTrace();
    }

    /**
     * Plain-text header of labelled lines: SDK version, OS release and API level, maker, model,
     * CPU ABIs, app id and build time.
     */
    private String buildDeviceInfo() {
        String info = "";
        info += "SDK版本号:" + "345-0";
        info += "\n系统版本号:" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
        info += "\n制造商:" + Build.MANUFACTURER;
        info += "\n型号:" + Build.MODEL;
        info += "\nCPU架构:" + Build.CPU_ABI + "," + Build.CPU_ABI2;
        info += "\nAPPID:" + PaySdk.getAppId();
        info += "\nBuildTime:" + "2018-10-26 10:28:19" + "\n";
        return info;
    }

    // Counts the frames shared at the end of both traces
    private static int countCommonFrames(StackTraceElement[] causedTrace, StackTraceElement[] enclosingTrace) {
        // Example: caused [a,b,c,d] against enclosing [x,c,d] compares d with d, c with c, then b
        // with x and stops, giving 2.
        int n = 0;
        int m = enclosingTrace.length;
        int causedLen = causedTrace.length;
        for (int i = causedLen - 1; i >= 0 && --m >= 0; --i) {
            if (!enclosingTrace[m].equals(causedTrace[i])) break;
            n++;
        }
        return n;
    }


    /**
     * Writes e and its frames minus the tail shared with the enclosing trace, then its suppressed
     * and cause exceptions recursively, each compared against e's own trace.
     */
    private void appendThrowable(StringBuffer sb, String indent, Throwable e, StackTraceElement[] caused) {
        if (e == null) {
            return;
        }

        sb.append(e.toString()).append("\n");
        StackTraceElement[] trace = e.getStackTrace();
        if (trace != null) {
            int commonFrames = 0;
            if (caused != null) {
                commonFrames = countCommonFrames(trace, caused);
            }

            for (int i = 0; i < trace.length - commonFrames; ++i) {
                sb.append(indent).append("\tat ").append(trace[i].toString()).append("\n");
            }
            if (commonFrames > 0) {
                // With two shared frames, as in the example above, the last two lines collapse
                // into "... 2 more".
                sb.append(indent).append("\t... ").append(Integer.toString(commonFrames)).append(" more\n");
            }
        }

        if (e instanceof Exception) {
            Exception ep = (Exception) e;
            // Suppressed exceptions are read only on API 19 and later, through ThrowableExtension.
            if (Build.VERSION.SDK_INT >= 19) {
                Throwable[] suppressed = ThrowableExtension.getSuppressed(ep);
                if (suppressed != null) {
                    for (Throwable suppressedThrowable : suppressed) {
                        sb.append(indent).append("\tSuppressed: ");
                        appendThrowable(sb, indent, suppressedThrowable, trace);
                    }
                }
            }
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            sb.append(indent).append("Caused by: ");
            appendThrowable(sb, indent, cause, trace);
        }
    }

    private void reportCrash(final UserReq req) {
        // The report is signed with server time, so sending waits for getUnixTime; if that fails,
        // the default onFailure does nothing and the report is dropped.
        ApiClient.getInstance().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                // With a null context ApiCallback skips its business-error and failure toasts.
                ApiClient.getInstance().addCrash(ts, req).enqueue(new ApiCallback<NoneRspMsg>(null,"addCrash") {
                    @Override
                    public void success(NoneRspMsg data) {
                        handleAddCrash(data);
                    }

                    public void handleAddCrash(NoneRspMsg body) {
                        super.success(body);
                    }
                });
            }
        });
    }

}
