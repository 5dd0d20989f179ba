/*
 * Runs one Request as an Action on the Dispatcher's pool. enqueue merges callbacks and hands the
 * action to the Dispatcher. execute passes a ModifiableRequest through the interceptor chain,
 * reports the result, then tells the Dispatcher the action has finished.
 */
package com.lorrelix.apkmanager.core;

import com.lorrelix.apkmanager.core.interceptors.DatabaseInterceptor;
import com.lorrelix.apkmanager.core.interceptors.DownloadInterceptor;
import com.lorrelix.apkmanager.core.interceptors.InstallOpenInterceptor;
import com.lorrelix.apkmanager.core.interceptors.InvalidInterceptor;
import com.lorrelix.apkmanager.core.interceptors.NetworkStrategyInterceptor;
import com.lorrelix.apkmanager.interfaces.namedRunnable;
import com.lorrelix.baselibrary.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class AsyncAction extends namedRunnable implements Action {

  private final ApkManager manager;
  private final ModifiableRequest request;

  /**
   * Set by enqueue and used by execute, so enqueue must come first.
   */
  private Callback callback;

  AsyncAction(ApkManager manager, Request request) {
    super("lorrelix downloader: " + request.appId());
    this.manager = manager;
    this.request = new ModifiableRequest(request);
  }

  @Override public int action() {
    return request.action();
  }

  @Override public Request request() {
    return request.getOriginRequest();
  }

  /**
   * 入队 Request 请求，由 Dispatcher 调度到线程池异步执行。
   */
  @Override public void enqueue(Callback callback) {
    // Copies the registered callbacks as they are now and appends the caller's. If the Dispatcher
    // already holds an action for this appId, this action is dropped and none of these callbacks
    // is called.
    List<Callback> callbacks = new ArrayList<>(manager.getCallbacks());
    if (callback != null) {
      callbacks.add(callback);
    }
    this.callback = new CompositeCallback(manager.mainHandler(), callbacks);
    manager.dispatcher().enqueue(this);
  }

  @Override public void execute() {
    // Once a response has been passed on, a later exception is only logged, so callbacks never get
    // a second, invalid response for the same run.
    boolean notifyOK = false;
    try {
      Response response = getResponse();
      notifyOK = true;
      callback.onResponse(request.getOriginRequest(), response);
    } catch (Exception e) {
      if (notifyOK) {
        LogManager.d("action", "callback is ok");
        return;
      }
      // A failure before any response becomes an invalid response carrying the current status, the
      // code 2 and the exception.
      Response response = Response.getInvalidResponse(request.getOriginRequest(), request.status(), 2);
      response.e = e;
      callback.onResponse(request.getOriginRequest(), response);
    } finally {
      // Frees the running slot and the appId mark even on failure, so queued actions can start.
      manager.dispatcher().finished(this);
    }
  }

  private Response getResponse() throws Exception {
    // Built fresh for each run, in this order: builder interceptors, then database, network
    // strategy, install/open, download and invalid. Install/open and download share the same
    // database interceptor.
    List<Interceptor> interceptors = new ArrayList<>(manager.interceptors());
    DatabaseInterceptor db = new DatabaseInterceptor(manager, request, callback);
    interceptors.add(db);
    interceptors.add(new NetworkStrategyInterceptor(manager));
    interceptors.add(new InstallOpenInterceptor(manager, db));
    interceptors.add(new DownloadInterceptor(manager, db));
    interceptors.add(new InvalidInterceptor());
    Interceptor.Chain chain = new InterceptorsChainImpl(interceptors, 0, request);
    return chain.proceed(request);
  }
}
