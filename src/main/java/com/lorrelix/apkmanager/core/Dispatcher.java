/*
 * Caps concurrent AsyncActions at 16 and allows at most one action or direct download per appId.
 * enqueue marks the appId and either runs the action on a thread pool or queues it. finished
 * unmarks the id, drops the action from the running set and promotes queued actions in arrival
 * order. download and remove go straight to the Downloader but share the same appId marks.
 */
package com.lorrelix.apkmanager.core;

import com.lorrelix.apkmanager.downloader.DownloadListener;
import com.lorrelix.apkmanager.downloader.Downloader;
import com.lorrelix.apkmanager.downloader.TaskConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Dispatcher {
  private int maxRequests = 16;
  private ExecutorService executorService;

  /** Ready actions in the order they'll be run. */
  private final Deque<AsyncAction> readyAsyncActions = new ArrayDeque<>();

  /** Running actions. */
  private final Deque<AsyncAction> runningAsyncActions = new ArrayDeque<>();
  /**
   * AppIds with an action or a direct download in progress; enqueue ignores any action whose id is
   * in this set.
   */
  private final Set<Integer> mActioning = new HashSet<>();
  private final ApkManager mApkManager;

  Dispatcher(ApkManager apkManager) {
    this.mApkManager = apkManager;
  }

  private synchronized ExecutorService executorService() {
    if (executorService == null) {
      // No core threads plus a SynchronousQueue means each task gets an idle or new thread at
      // once, and a thread ends after 60 idle seconds. Waiting is handled by readyAsyncActions
      // instead.
      executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(),
          new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
              Thread result = new Thread(r, "lantarex softcenter");
              // Non-daemon threads keep the process alive while work runs.
              result.setDaemon(false);
              return result;
            }
          });
    }
    return executorService;
  }

  synchronized void enqueue(AsyncAction call) {
    int downloadId = call.request().appId();
    // A duplicate appId is dropped silently, without queueing it or calling back.
    if (!mActioning.contains(downloadId)) {
      addActioning(downloadId);
      // With 16 actions running, a 17th goes to readyAsyncActions.
      if (runningAsyncActions.size() < maxRequests) {
        runningAsyncActions.add(call);
        executorService().execute(call);
      } else {
        readyAsyncActions.add(call);
      }
    }
  }


  void finished(AsyncAction asyncAction) {
    synchronized (this) {
      int downloadId = asyncAction.request().appId();
      removeActioning(downloadId);
      synchronized (this) {
        // Synchronized blocks on the same object re-enter, so the inner block adds no locking. An
        // action that is not in the running set throws.
        if (!runningAsyncActions.remove(asyncAction)) {
          throw new RuntimeException("can't remove actions");
        }
        promoteActions();
      }
    }
  }

  /**
   * Goes straight to the downloader, outside the queue and its limit. The appId stays marked until
   * failed or finished fires, so enqueue ignores that id meanwhile; the mark is cleared before the
   * listener hears, so its next action for the app is accepted.
   */
  public void download(Request request, final DownloadListener listener) {
    final int downloadId = request.appId();
    addActioning(downloadId);
    long size = request.model().getSize();
    String filePath = request.filePath();
    String url = request.downloadUrl();
    TaskConfig config = new TaskConfig.Builder(size, filePath, url)
        .setDownloadId(downloadId).build();
    mApkManager.downloader().download(config, new DownloadListener() {
      @Override
      public void failed(int id, Exception e) {
        removeActioning(id);
        listener.failed(id, e);
      }

      @Override
      public void downloading(int downloadId, DownloadInfo info) {
        listener.downloading(downloadId, info);
      }

      @Override
      public void finished(int downloadId, long downloadTime) {
        removeActioning(downloadId);
        listener.finished(downloadId, downloadTime);
      }
    });
  }

  /**
   * Unmarks the appId and returns whatever the downloader reports for removing it, deleting its
   * file when asked.
   */
  public boolean remove(Request request, boolean deleteFile) {
    int downloadId = request.appId();
    removeActioning(downloadId);
    Downloader downloader = mApkManager.downloader();
    return downloader.remove(downloadId, deleteFile);
  }

  private synchronized void addActioning(int downloadId) {
    mActioning.add(downloadId);
  }

  private synchronized void removeActioning(int downloadId) {
    mActioning.remove(downloadId);
  }


  /**
   * The caller must hold the lock. Moves ready actions in arrival order until 16 are running: with
   * 16 running and 3 ready, one finishing lets exactly one ready action start.
   */
  private void promoteActions() {
    if (runningAsyncActions.size() >= maxRequests) return; // Max capacity.
    if (readyAsyncActions.isEmpty()) return; // No ready actions to promote.

    for (Iterator<AsyncAction> i = readyAsyncActions.iterator(); i.hasNext(); ) {
      AsyncAction call = i.next();

      i.remove();
      runningAsyncActions.add(call);
      executorService().execute(call);

      if (runningAsyncActions.size() >= maxRequests) return; // Max capacity.
    }
  }
}
