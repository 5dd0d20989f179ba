/*
 * Pushes native events to the page by building "javascript:try { lantarex.X(...) } catch(e) {}"
 * strings and running them through InvokeAction.executeJsMethod on the UI thread. Network changes
 * and global package status changes are received from registration in the constructor until
 * onDestroy. Nothing is sent until setJsLoadOk marks the page ready, and events before that are
 * dropped rather than queued. It also keeps a list of unfinished tasks, loaded from PackageManager
 * on an IO thread and then updated from status changes, and reports its size either to a given JS
 * callback id or through onDownloadCount.
 */
package com.lorrelix.softcenter.manager.web;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.lantarex.apkmanager.core.NetworkChangeReceiver;
import com.google.gson.Gson;
import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.baselibrary.utils.NotProguard;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.StatusChangedListener;
import com.lorrelix.softcenter.ui.dm.DMPresenter;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * js回调管理
 */
@NotProguard
public class JsCallbackImpl implements JsCallback, NetworkChangeReceiver.NetworkChangedListener, StatusChangedListener {

    private static final String TAG = JsCallbackImpl.class.getSimpleName();
    private Gson mGson;
    private InvokeAction mInvokeAction;
    private Activity mActivity;
    /**
     * 注册本event的回调id
     */
    private SparseIntArray mRegisteredAppIds;
    /**
     * Set only by setJsLoadOk and never reset, so once the page is ready, every later event is
     * delivered while the activity is alive.
     */
    private boolean mJsIsOk;
    private PackageManager mPackageManager;
    private List<AppMeta> mUnfinishedTask;
    /**
     * Set while a load of unfinished tasks is running; flushPendingCallbacks sets it back to null
     * so the next request can start a new load.
     */
    private Subscription mUnfinishedSubs;
    /**
     * 等待未完成数量结果的回调id
     */
    private final List<String> mPendingCallbackIds = new ArrayList<>();

    public JsCallbackImpl(Activity activity, InvokeAction action) {
        this.mActivity = activity;
        this.mInvokeAction = action;
        this.mGson = new Gson();
        this.mUnfinishedTask = new ArrayList<>();
        mRegisteredAppIds = new SparseIntArray();
        NetworkChangeReceiver.register(this);
        mPackageManager = PackageManager.get();
        // This registration and the one above are both undone in onDestroy; without that call the
        // listeners stay registered.
        mPackageManager.registerGlobalListener(this);
    }

    public void onDestroy(){
        NetworkChangeReceiver.unregister(this);
        mPackageManager.unregisterGlobalListener(this);
    }

    private boolean checkActivity(){
        return mActivity != null && !mActivity.isFinishing();
    }

    /**
     * 调用js方法
     * @param method
     */
    private void invokeJsFunc(String method){
        Log.d(TAG, "invokeJsFunc() called with: method = [" + method + "]");
        // Dropped when the page is not ready or the activity is finishing; otherwise the script
        // runs on the UI thread, as the WebView requires.
        if(mJsIsOk && checkActivity()){
            mActivity.runOnUiThread(() -> mInvokeAction.executeJsMethod(method));
        }
    }

    @Override
    public void onStatusChanged(int appId, int status) {
        // The id and status are passed as quoted strings, e.g. appId 7 and status 2 give
        // lantarex.onStatusChanged('7','2').
        String template = "javascript:try { lantarex.onStatusChanged('" + appId + "','" + status + "'); } catch(e) {}";
        invokeJsFunc(template);
    }

    @Override
    public void onDownloading(int appId, long currentProgress, long max) {
        String template = "javascript:try { lantarex.onDownloading('" + appId + "','" + currentProgress + "','" + max + "'); } catch(e) {}";
        invokeJsFunc(template);
    }

    @Override
    public void onCaching(int appId, long progress, long max) {
        String template = "javascript:try { lantarex.onCaching('" + appId + "','" + progress + "','" + max + "'); } catch(e) {}";
        invokeJsFunc(template);
    }

    @Override
    public void onQueryPackageResult(String json) {
            // Gson turns the String into an escaped JS string literal, so the page receives JSON
            // text rather than an object, e.g. {"a":1} becomes "{\"a\":1}".
            String template = "javascript:try { lantarex.onQueryPackageResult(" + mGson.toJson(json) + ");} catch(e) {}";
            invokeJsFunc(template);
        }

    @Override
    public void setLocalUninstalledApp(String json){
        String template = "javascript:try { lantarex.setLocalUninstalledApp(" + mGson.toJson(json) + "); } catch(e) {}";
        invokeJsFunc(template);
    }

    @Override
    public void onHomePage(int isHome) {
        String template = "javascript:try { lantarex.onHomePage('" + isHome + "'); } catch(e) {}";
        invokeJsFunc(template);
    }

    @Override
    public void onNetworkChanged(String connectStateToStr) {
        String template = "javascript:try { lantarex.onNetworkChanged(" + mGson.toJson(connectStateToStr) + "); } catch(e) {}";
        invokeJsFunc(template);
    }

    /**
     * 页面加载完
     */
    public void setJsLoadOk(){
        this.mJsIsOk = true;
    }

    public SparseIntArray getRegisteredAppIds() {
        return mRegisteredAppIds;
    }

    /**
     * js回调
     * @param callback
     * @param value
     */
    @Override
    public void callbackActions(String callback, String value){
        // Both the callback id and the value are encoded as string literals, so quotes inside them
        // cannot break the script.
        String callbackStr = mGson.toJson(value, String.class);
        String template = "javascript:try { lantarex._actions(" + mGson.toJson(callback, String.class) +","
                + callbackStr + "); } catch(e) {}";
        invokeJsFunc(template);
    }

    public void onPayResult(String orderToken, int result, int errorCode, String errorMsg) {
        // Numbers are inserted raw and strings go through Gson, so a null orderToken or errorMsg
        // becomes the JS literal null.
        String template = "javascript:try { lantarex.onPayResult(" + mGson.toJson(orderToken) + "," + result + "," + errorCode
                 + ", " + mGson.toJson(errorMsg) + "); } catch(e) {}";
        invokeJsFunc(template);
    }

    @Override
    public synchronized void callbackUnfinishedCount(String callbackId) {
        mPendingCallbackIds.add(callbackId);
        if(BusinessUtil.isRelease(mUnfinishedSubs)){
            // The list is cleared before reloading so that tasks already counted are not added
            // twice.
            mUnfinishedTask.clear();
            mUnfinishedSubs = Observable.create((Observable.OnSubscribe<List<PackageManager.StatusWithMeta>>) subscriber -> {
                try {
                    subscriber.onNext(mPackageManager.getTaskWithStatus(DMPresenter.UNFINISHED));
                    subscriber.onCompleted();
                } catch (Exception e){
                    subscriber.onError(e);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(metas -> {
                for(PackageManager.StatusWithMeta meta : metas){
                    mUnfinishedTask.add(meta.mAppMeta);
                }
                flushPendingCallbacks();
            }, e -> {
                e.printStackTrace();
                flushPendingCallbacks();
            });
        }
    }

    private void flushPendingCallbacks(){
        List<String> ids;
        synchronized (this) {
            // The ids are copied and cleared under the lock, so ids that arrive during the
            // callbacks below start a new load; the callbacks themselves run outside the lock.
            ids = new ArrayList<>(mPendingCallbackIds);
            mPendingCallbackIds.clear();
            mUnfinishedSubs = null;
        }
        for(String id : ids){
            callbackUnfinishedResult(id);
        }
    }

    /**
     * PENDING, PAUSE, FAILED, and DOWNLOADING with progress 0 or less add the task, e.g.
     * DOWNLOADING at 0 adds it but DOWNLOADING at 500 is skipped; INSTALLED removes it. Only an
     * actual change sends onDownloadCount, and contains relies on AppMeta equality.
     */
    private void addTask(long progress, Status status, AppMeta meta){
        if(status == Status.PENDING || status == Status.DOWNLOADING || status == Status.PAUSE || status == Status.FAILED){
            if(progress <= 0 || status != Status.DOWNLOADING){
                if(!mUnfinishedTask.contains(meta)){
                    mUnfinishedTask.add(meta);
                    callbackUnfinishedResult(null);
                }
            }
        }

        if(status ==  Status.INSTALLED){
            if(mUnfinishedTask.contains(meta)){
                mUnfinishedTask.remove(meta);
                callbackUnfinishedResult(null);
            }
        }
    }

    /**
     * A non-empty id gets {"count":n} through callbackActions; a null or empty id sends
     * lantarex.onDownloadCount(n) to the whole page instead.
     */
    private void callbackUnfinishedResult(String callbackId){
        int unfinishedCount = mUnfinishedTask.size();
        if(!TextUtils.isEmpty(callbackId)){
            try {
                JSONObject result = new JSONObject();
                result.put("count", unfinishedCount);
                callbackActions(callbackId, result.toString());
            } catch (JSONException ignored) {
            }
        } else {
            String template = "javascript:try { lantarex.onDownloadCount(" + unfinishedCount + "); } catch(e) {}";
            invokeJsFunc(template);
        }
    }

    @Override
    public void onChanged(Response response) {
        Status status = ConvertUtils.statusConvert(response.status());
        DownloadInfo downloadInfo = response.info();
        RequestProtocol request = response.request;
        int action = request.action();
        int appId = request.appId();
        long progress = 0;
        if(status == Status.DOWNLOADING){
            // Without DownloadInfo the page gets progress 0 of 1.
            long max = downloadInfo == null ? 1 : downloadInfo.total;
            progress = downloadInfo == null ? 0 : downloadInfo.sofar;
            // An action of 0 or less sends no progress event; a CACHE action is reported as
            // caching, and any other positive action as downloading.
            if(action > 0){
                if(action == Action.CACHE){
                    onCaching(request.appId(), progress, max);
                } else {
                    onDownloading(request.appId(), progress, max);
                }
            }
        } else if (downloadInfo != null && status != null){
            onStatusChanged(appId, status.ordinal());
        }
        // Only valid responses update the unfinished list; for statuses other than DOWNLOADING,
        // progress stays 0.
        if(response.isValid){
            AppMeta meta = (AppMeta) response.request.model();
            addTask(progress, status, meta);
        }
    }
}
