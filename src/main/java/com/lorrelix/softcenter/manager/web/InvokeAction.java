/*
 * Declares the actions a web page host offers: pull refresh, back handling, progress display, URL
 * loading, JavaScript execution and closing.
 */
package com.lorrelix.softcenter.manager.web;

public interface InvokeAction {

    void enablePullRefresh(boolean enable);

    void enableBackFinished(boolean enabled);

    void showProgress();

    void hideProgress();

    void enableShowProgress(boolean enable);

    void loadUrl(String url);

    void executeJsMethod(String javascript);

    void finishActivity();
}
