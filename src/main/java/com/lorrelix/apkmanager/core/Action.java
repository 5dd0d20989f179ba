package com.lorrelix.apkmanager.core;

/**
 * Each code is a distinct single bit, from DOWNLOAD 0x1 to DELETE 0x200 (512), so codes can be
 * OR-ed into a mask.
 */
public interface Action {

  /** 首次下载。 */
  int DOWNLOAD = 0x1; //1

  /** 缓存下载。 */
  int CACHE = 0x2;

  /** 安装App。 */
  int INSTALL = 0x4;

  /** 取消下载。 */
  int CANCEL = 0x8;

  /** 暂停下载。 */
  int PAUSE = 0x10;

  /** 恢复下载。 */
  int RESUME = 0x20;

  /** 打开App。 */
  int OPEN = 0x40;

  int RETRY = 0x80;

  int UNINSTALL = 0x100;

  int DELETE = 0x200;

  /** 当前 Action 状态码。 */
  int action();

  /** 入队 Request 请求，异步。 */
  void enqueue(Callback callback);

  /** 当前 Action 内包含的 Request 请求. */
  Request request();

  interface Factory {

    Action newAction(Request request);
  }
}
