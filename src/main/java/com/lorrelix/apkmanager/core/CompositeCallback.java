/*
 * Fans one response out to many callbacks by posting a single Runnable to the handler, so each
 * listener runs in list order on the handler's thread.
 */
package com.lorrelix.apkmanager.core;

import android.os.Handler;

import java.util.List;

public class CompositeCallback implements Callback {
  private final Handler handler;
  private final List<Callback> callbacks;

  CompositeCallback(Handler handler, List<Callback> callbacks) {
    this.handler = handler;
    this.callbacks = callbacks;
  }

  @Override public void onResponse(RequestProtocol request, Response response) {
    handler.post(new Runnable() {
      @Override public void run() {
        for (Callback callback : callbacks) {
          callback.onResponse(request, response);
        }
      }
    });
  }
}
