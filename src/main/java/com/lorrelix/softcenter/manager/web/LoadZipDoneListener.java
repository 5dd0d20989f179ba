/*
 * Declares a single no-argument callback, onDone, signalling that a load has finished.
 */
package com.lorrelix.softcenter.manager.web;

/**
 * 请求远程zip到资源文件，请求完成的回调
 */
public interface LoadZipDoneListener {
    void onDone();
}
