/*
 * Holds one app operation: the app model, an action code, the target file path, a config and an
 * optional network strategy. The fluent methods from cache() to delete() all call reset, which
 * changes the action on this object and returns it, so the same instance is reused across actions
 * rather than copied. The copy constructor builds a separate request that shares the model, path
 * and config.
 */
package com.lorrelix.apkmanager.core;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.interfaces.Config;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;

public final class Request implements RequestProtocol {

    private final AppModel model;
    private int action;
    private Config config;
    /**
     * Neither constructor sets this field, so it stays null until setNetWorkStrategy is called.
     */
    private NetworkStrategy mStrategy;
    private final String filePath;

    public Request(AppModel model, int action, String path, Config config) {
        this.model = model;
        this.action = action;
        this.filePath = path;
        this.config = config;
    }

    /**
     * The copy shares the model, file path and config objects but not the network strategy, which
     * starts null in the new request.
     */
    public Request(Request request, int action) {
        this(request.model, action, request.filePath, request.config);
    }

    @Override
    public AppModel model() {
        return model;
    }

    @Override
    public int appId() {
        // These accessors read the model on every call, so they reflect its current values and
        // throw NullPointerException if the model is null.
        return model.getAppId();
    }

    @Override
    public int action() {
        return action;
    }

    @Override
    public String downloadUrl() {
        return model.getDownloadUrl();
    }

    @Override
    public String packageName() {
        return model.getPackageName();
    }

    @Override
    public String filePath() {
        return filePath;
    }

    @Override
    public Config config() {
        return config;
    }

    @Override
    public NetworkStrategy getNetWorkStrategy() {
        return mStrategy;
    }

    public void setNetWorkStrategy(NetworkStrategy strategy) {
        this.mStrategy = strategy;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * This mutates the action in place, so every holder of this reference sees the new action
     * after, say, request.download().
     */
    public Request reset(int action) {
        this.action = action;
        return this;
    }

    public Request cache() {
        return reset(Action.CACHE);
    }

    public Request download() {
        return reset(Action.DOWNLOAD);
    }

    public Request install() {
        return reset(Action.INSTALL);
    }

    public Request cancel() {
        return reset(Action.CANCEL);
    }

    public Request pause() {
        return reset(Action.PAUSE);
    }

    public Request resume() {

        return reset(Action.RESUME);
    }

    public Request open() {
        return reset(Action.OPEN);
    }

    public Request retry() {
        return reset(Action.RETRY);
    }

    public Request uninstall() {
        return reset(Action.UNINSTALL);
    }

    public Request delete() {
        return reset(Action.DELETE);
    }

    @Override
    public String toString() {
        // Only the app id and the action code are printed.
        return "Request{" +
                "appid=" + model.getAppId() +
                ", action=" + action +
                '}';
    }
}
