/*
 * Wraps one Request so interceptors can attach state while the chain runs. Every RequestProtocol
 * getter reads the wrapped request, while status, record and event are mutable slots. AsyncAction
 * keeps one instance per action and gives callbacks the wrapped original.
 */
package com.lorrelix.apkmanager.core;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.interfaces.Config;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;

/** 让 Interceptor 可以将 Request 进行修改的组件。 */
public final class ModifiableRequest implements RequestProtocol {

  /**
   * Never replaced, so appId, action and the other delegated values stay fixed for the whole run.
   */
  private final Request originRequest;

  /**
   * These start null until an interceptor sets them. toString includes status and record but not
   * event.
   */
  private StatusModel status;
  private RecordModel record;
  private Event mEvent;

  public ModifiableRequest(Request request) {
    this.originRequest = request;
  }

  public StatusModel status() {
    return status;
  }

  public void setStatus(StatusModel status) {
    this.status = status;
  }

  public Request getOriginRequest() {
    return originRequest;
  }

  public RecordModel record() {
    return record;
  }

  public void setRecord(RecordModel record) {
    this.record = record;
  }

  @Override public AppModel model() {
    return originRequest.model();
  }

  @Override public int appId() {
    return originRequest.appId();
  }

  @Override public int action() {
    return originRequest.action();
  }

  @Override public String downloadUrl() {
    return originRequest.downloadUrl();
  }

  @Override public String packageName() {
    return originRequest.packageName();
  }

  @Override public String filePath() {
    return originRequest.filePath();
  }

  @Override public Config config() {
    return originRequest.config();
  }

  @Override public NetworkStrategy getNetWorkStrategy() {
    return originRequest.getNetWorkStrategy();
  }

  public Event event() {
    return mEvent;
  }

  public void setEvent(Event event) {
    this.mEvent = event;
  }

  @Override public String toString() {
    return "ModifiableRequest{" +
        "originRequest=" + originRequest +
        ", record=" + record +
        ", statusModel=" + status +
        '}';
  }
}
