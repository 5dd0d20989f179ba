/*
 * Static helpers that map download-manager integer codes to Status and Action values, decide which
 * event a Response represents, and update a progress button for a status. actionNormal mirrors
 * ActionBuilder.autoAction's status-to-action table but builds the action with the caller's meta
 * and position.
 */
package com.lorrelix.softcenter.manager.download;

import android.widget.TextView;

import com.lorrelix.apkmanager.core.Event;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.manager.Action;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.textprogressbar.ContentProgressBar;

public class ConvertUtils {

    /**
     * Changes only the parts of the bar each status needs and leaves the rest as it was; the
     * matching info string goes into info when one is given.
     */
    public static void updateContentProgress(ContentProgressBar progressbar, Status status, TextView info) {
        int infoTxt = -1;
        switch (status) {
            case DOWNLOADABLE:
                progressbar.setText(R.string.download);
                infoTxt = R.string.downloadable;
                break;
            case UPDATABLE:
                progressbar.setText(R.string.soft_update);
                infoTxt = R.string.updatable;
                break;
            case DOWNLOADING:
                progressbar.setDrawable(BaseApp.sContext.getResources().getDrawable(R.drawable.pause));
                // setPrimaryColor receives a colour resource id here, not a resolved colour value.
                progressbar.setPrimaryColor(R.color.pause);
                infoTxt = R.string.downloading;
                break;
            case PAUSE:
            case FAILED:
                progressbar.setDrawable(BaseApp.sContext.getResources().getDrawable(R.drawable.continues));
                progressbar.setPrimaryColor(R.color.continues);
                infoTxt = R.string.pause;
                break;
            case DOWNLOADED:
                progressbar.setText(R.string.install);
                progressbar.setPrimaryColor(R.color.install);
                infoTxt = R.string.complete;
                break;
            case INSTALLED:
            case H5:
                progressbar.setText(R.string.open);
                infoTxt = R.string.installed;
                break;
            // FLUSH updates only the info text and leaves the progress bar untouched.
            case FLUSH:
                infoTxt = R.string.flush;
                break;
            // Unlisted statuses such as START and PENDING change nothing, and infoTxt stays -1 so
            // info is not touched either.
            default:
                break;

        }

        if (infoTxt != -1 && info != null) {
            info.setText(infoTxt);
        }
    }


    /**
     * Codes are single powers of two: 16 gives PAUSE, 128 gives INSTALLED, and a value with no
     * case, such as 3 or 0, gives FAILED.
     */
    public static Status statusConvert(int code) {
        Status status;
        switch (code) {
            case 1:
                status = Status.DOWNLOADABLE;
                break;
            case 8:
                status = Status.DOWNLOADING;
                break;
            case 16:
                status = Status.PAUSE;
                break;
            case 32:
                status = Status.FAILED;
                break;
            case 64:
                status = Status.DOWNLOADED;
                break;
            case 128:
                status = Status.INSTALLED;
                break;
            case 4:
                status = Status.PENDING;
                break;
            case 2:
                status = Status.UPDATABLE;
                break;
            default:
                status = Status.FAILED;
                break;
        }
        return status;
    }

    /**
     * Same power-of-two scheme for actions: 32 gives RESUME, and any code not listed, such as 0,
     * gives UPDATE_UI.
     */
    public static Action actionConvert(int action) {
        Action act;
        switch (action) {
            case 1:
                act = Action.DOWNLOAD;
                break;
            case 2:
                act = Action.CACHE;
                break;
            case 4:
                act = Action.INSTALL;
                break;
            case 64:
                act = Action.OPEN;
                break;
            case 512:
                act = Action.DELETE;
                break;
            case 256:
                act = Action.UNINSTALL;
                break;
            case 16:
                act = Action.PAUSE;
                break;
            case 32:
                act = Action.RESUME;
                break;
            case 128:
                act = Action.RETRY;
                break;
            case 8:
                act = Action.CANCEL;
                break;
            default:
                act = Action.UPDATE_UI;
                break;
        }
        return act;
    }


    private static Action getAction(Response response) {
        return actionConvert(response.request.action());
    }

    /**
     * 看看是否触发了开始下载的回调
     *
     * @param response 返回的数据结构
     * @return true 触发
     */
    public static boolean isStartDownload(Response response) {
        // Each predicate below requires response.isValid and pairs the request's action with the
        // event, so the same event raised by a different action does not match.
        return response.isValid && getAction(response) == Action.DOWNLOAD && response.event() == Event.DOWNLOAD;
    }

    public static boolean isDownloadSucceed(Response response) {
        // Cache downloads are excluded here so that their completion is reported only by
        // isCacheSucceed.
        return response.isValid && getAction(response) != Action.CACHE && response.event() == Event.DOWNLOAD_SUCCEED;
    }

    public static boolean isInstall(Response response) {
        return response.isValid && getAction(response) == Action.INSTALL && response.event() == Event.INSTALL;
    }

    public static boolean isInstalledSucceed(Response response) {
        return response.isValid && getAction(response) == Action.INSTALL && response.event() == Event.INSTALL_SUCCEED;
    }

    public static boolean isCacheSucceed(Response response) {
        return response.isValid && getAction(response) == Action.CACHE && response.event() == Event.DOWNLOAD_SUCCEED;
    }

    public static boolean isPause(Response response) {
        return response.isValid && getAction(response) == Action.PAUSE && response.event() == Event.PAUSE;
    }

    public static boolean isContinue(Response response) {
        return response.isValid && getAction(response) == Action.RESUME && response.event() == Event.RESUME;
    }

    public static boolean isFailed(Response response) {
        // Failure is judged from the response's status code rather than the action, so any action
        // whose response ends in FAILED matches.
        return response.isValid && statusConvert(response.status()) == Status.FAILED && response.event() == Event.FAILED;
    }

    public static boolean isOpen(Response response) {
        return response.isValid && getAction(response) == Action.OPEN && response.event() == Event.OPEN;
    }


    /**
     * 如果需要常规操作
     */
    public static boolean actionNormal(com.lorrelix.softcenter.manager.download.PackageManager pm, AppMeta meta, Status status, String pos) {
        switch (status) {
            case DOWNLOADING:
            case START:
            case PENDING:
                pm.create().meta(meta).pos(pos).pause();
                break;
            case UPDATABLE:
            case DOWNLOADABLE:
                pm.create().meta(meta).pos(pos).download();
                break;
            case DOWNLOADED:
                pm.create().meta(meta).pos(pos).install();
                break;
            case INSTALLED:
            case H5:
                pm.create().meta(meta).pos(pos).open();
                break;
            case PAUSE:
                pm.create().meta(meta).pos(pos).resume();
                break;
            case FAILED:
                pm.create().meta(meta).pos(pos).retry();
                break;
            default:
                return false;
        }
        return true;
    }
}
