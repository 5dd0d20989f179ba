/*
 * Collects the parameters for one download-manager operation and posts that operation to a
 * background handler. A caller sets a Request, an AppMeta or an app id, plus options, then calls
 * one terminal method such as download() or pause(). Each terminal method goes through act(),
 * which waits for the delay, resolves a Request from whichever source was set, attaches the
 * network strategy and hands it to the ApkManager. autoAction reads the current status and picks
 * the matching terminal method.
 */
package com.lorrelix.softcenter.manager.download;

import android.os.Handler;

import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.Request;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;
import com.lorrelix.softcenter.bean.meta.AppMeta;

public class ActionBuilder {

    /**
     * Used only by autoAction to query status; act() fetches PackageManager.get() itself.
     */
    private PackageManager mPackageManager;
    private ApkManager mApkManager;
    private Handler mBackHandle;
    private NetworkStrategy strategy;

    /**
     * Three possible sources for the request, tried in order in act(): request, then meta with
     * pos, then appId.
     */
    private Request request;
    private AppMeta meta;
    private String pos;
    private int appId;
    private int delay;


    /**
     * canPause and canOpen default to true and only gate pause() and open().
     */
    private boolean canPause = true, canOpen = true, browseDownload = false;


    ActionBuilder(PackageManager packageManager, ApkManager apkManager,
                  Handler backHandle) {
        mApkManager = apkManager;
        mBackHandle = backHandle;
        mPackageManager = packageManager;
    }

    /**
     * Milliseconds before the action runs on the background handler; negative values are turned
     * into 0 in act().
     */
    public ActionBuilder delay(int delay) {
        this.delay = delay;
        return this;
    }

    public ActionBuilder appId(int appId) {
        this.appId = appId;
        return this;
    }

    public ActionBuilder pos(String pos) {
        this.pos = pos;
        return this;
    }

    public ActionBuilder meta(AppMeta meta) {
        this.meta = meta;
        return this;
    }

    public ActionBuilder canPause(boolean canPause) {
        this.canPause = canPause;
        return this;
    }

    public ActionBuilder browseDownload(boolean enable) {
        this.browseDownload = enable;
        return this;
    }

    public ActionBuilder request(Request request) {
        this.request = request;
        return this;
    }

    public ActionBuilder canOpen(boolean canOpen) {
        this.canOpen = canOpen;
        return this;
    }

    public ActionBuilder strategy(NetworkStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    /**
     * Each terminal method builds a fresh action and enqueues it with no per-call callback;
     * results come back through the manager's registered callback.
     */
    public void download() {
        act(request -> mApkManager.newAction(request.download()).enqueue(null));
    }

    public void cache() {
        act(request -> mApkManager.newAction(request.cache()).enqueue(null));
    }

    public void install() {
        act(request -> mApkManager.newAction(request.install()).enqueue(null));
    }

    public void cancel() {
        act(request -> mApkManager.newAction(request.cancel()).enqueue(null));
    }

    public void pause() {
        // When canPause is false the request is still resolved but no pause action is enqueued.
        act(request -> {
            if (canPause) {
                mApkManager.newAction(request.pause()).enqueue(null);
            }
        });
    }

    public void resume() {
        act(request -> mApkManager.newAction(request.resume()).enqueue(null));
    }

    public void open() {
        act(request -> {
            if (canOpen) {
                mApkManager.newAction(request.open()).enqueue(null);
            }
        });
    }

    public void retry() {
        act(request -> mApkManager.newAction(request.retry()).enqueue(null));
    }

    public void uninstall() {
        act(request -> mApkManager.newAction(request.uninstall()).enqueue(null));
    }

    public void delete() {
        act(request -> mApkManager.newAction(request.delete()).enqueue(null));
    }

    public void enableCallback() {
        // Enqueues the request's reset(0) as an ordinary action, through the same path as the
        // other operations.
        act(request -> mApkManager.newAction(request.reset(0)).enqueue(null));
    }

    /**
     * 自动执行下载，暂停，继续。。等
     */
    public void autoAction() {
        // Runs in two hops: this posted task reads the status, then the chosen method posts a
        // second task, so the real action waits for the delay twice.
        act(request -> {
            try {
                // The cast assumes the resolved request carries an AppMeta model; any failure
                // here, including a ClassCastException, is caught and printed below.
                AppMeta model = (AppMeta) request.model();
                // Statuses with no case, such as FLUSH, fall through and nothing is enqueued.
                switch (mPackageManager.queryStatus(model)) {
                    case DOWNLOADING:
                    case PENDING:
                    case START:
                        pause();
                        break;
                    case DOWNLOADED:
                        install();
                        break;
                    case PAUSE:
                        resume();
                        break;
                    case FAILED:
                        retry();
                        break;
                    case INSTALLED:
                    case H5:
                        open();
                        break;
                    case DOWNLOADABLE:
                    case UPDATABLE:
                        download();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Builder fields are read when the posted task runs, not when the terminal method is called,
     * so changes made in between take effect.
     */
    private void act(ActListener l) {
        if (delay < 0) {
            delay = 0;
        }
        mBackHandle.postDelayed(() -> {
            PackageManager manager = PackageManager.get();
            if (request != null) {
                l.done(build(request));
            } else if (meta != null) {
                Request request = manager.getRequest(meta, pos);
                l.done(build(request));
            } else if (appId > 0) {
                // Loading by id is asynchronous, so the action runs later on whatever thread
                // loadAppInfo calls back on. If no request, meta or positive appId was set,
                // nothing happens.
                manager.loadAppInfo(appId, meta -> {
                    Request requestTemp = manager.getRequest(meta, pos);
                    l.done(build(requestTemp));
                });
            }
        }, delay);
    }

    /**
     * Overwrites the request's network strategy every time, with null if strategy() was never
     * called.
     */
    private Request build(Request request) {
        request.setNetWorkStrategy(strategy);
        return request;
    }

    private interface ActListener {
        void done(Request request);
    }

}
