package com.lorrelix.softcenter.manager.web;

public interface JsCallback {

    /**
     * 状态发生改变回调
     * @param appId
     */
    void onStatusChanged(int appId, int ordinal);

    /**
     * 下载中回调
     * @param appId
     * @param progress
     */
    void onDownloading(int appId, long progress, long total);

    void onCaching(int appId, long progress, long total);

    void onQueryPackageResult(String json);

    void setLocalUninstalledApp(String json);
    /**
     * 获得页面焦点回调
     * @param isHome
     */
    void onHomePage(int isHome);

    /**
     * 网络状态发生改变回调
     * @param connectStateToStr
     */
    void onNetworkChanged(String connectStateToStr);

    /**
     * js回调
     * @param callback
     * @param value
     */
    void callbackActions(String callback, String value);


    void callbackUnfinishedCount(String callbackId);
}
