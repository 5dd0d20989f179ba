/*
 * Schedules download Tasks keyed by a positive int id. At most 16 run at once; the rest wait in a
 * second map. download builds a Task and either starts it on the shared pool or parks it. remove
 * stops or drops a task, then moves waiting tasks into the free slots. Each Task calls remove on
 * itself when its run ends, and that is how a finished download frees its slot. Both maps change
 * only inside the synchronized download and remove.
 */
package com.lorrelix.apkmanager.downloader;

import android.annotation.SuppressLint;

import com.lorrelix.baselibrary.utils.LogManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultDownloader implements Downloader {

    public static final String TAG = "default_downloader";
    private final ConnectFactory mConnectFactory;
    private final int limitTimes;
    private final int maxRunningTask;

    /**
     * Core size 0, no upper bound and a SynchronousQueue mean each execute hands the task to an
     * idle thread or starts a new one. Idle threads end after 60 seconds. The pool is static and
     * shared by all instances, and the limit on concurrent downloads comes from maxRunningTask,
     * not from the pool.
     */
    private final static ExecutorService executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "lantarex softcenter");
                    thread.setDaemon(false);
                    return thread;
                }
            });

    /**
     * Tasks that have been handed to the pool; the size of this map is what gets compared against
     * maxRunningTask.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Task> runningTasks =
            Collections.synchronizedMap(new HashMap<Integer, Task>());
    /**
     * Tasks waiting for a running slot; promoteTasks drains this map.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Task> readyTasks =
            Collections.synchronizedMap(new HashMap<Integer, Task>());


    public DefaultDownloader(ConnectFactory connectFactory, int limitTimes) {
        maxRunningTask = 16;
        this.limitTimes = limitTimes;
        this.mConnectFactory = connectFactory;
    }

    @Override
    public synchronized int download(TaskConfig config, DownloadListener listener) {
        final int downloadId = getId(config);
        if (downloadId <= 0) {
            throw new RuntimeException("download id error");
        }
        config.downloadId = downloadId;

        if (config.connectFactory == null) {
            config.connectFactory = this.mConnectFactory;
        }

        // An id that is already running or waiting is ignored and the same id is returned, so a
        // repeated call never starts a second transfer.
        if (!existTask(downloadId)) {
            final Task task = new Task(this, config, listener);
            if (runningTasks.size() >= maxRunningTask) {
                readyTasks.put(downloadId, task);
            } else {
                LogManager.d(TAG, "add task:" + config.downloadId);
                runningTasks.put(downloadId, task);
                executorService.execute(task);
            }
        }

        return downloadId;
    }

    @Override
    public synchronized boolean remove(int downloadId, boolean delete) {
        boolean result = false;
        final Task running = runningTasks.get(downloadId);
        final Task ready = readyTasks.get(downloadId);

        if (running != null) {
            // interrupt only sets a flag that the task polls between reads. When the task's run
            // ends, its finally calls remove again; that call finds nothing but still promotes
            // waiting tasks.
            running.interrupt(delete);
            runningTasks.remove(downloadId);
            result = true;
        } else if (ready != null) {
            readyTasks.remove(downloadId);
            result = true;
        }

        promoteTasks();

        return result;
    }

    /**
     * Moves waiting tasks into the running map and onto the pool, in the HashMap's unspecified key
     * order, until 16 are running or none are left waiting.
     */
    private void promoteTasks() {
        if (runningTasks.size() < maxRunningTask) {
            final int size = readyTasks.size();
            if (size > 0) {
                final Set<Integer> set = readyTasks.keySet();
                final Iterator<Integer> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Integer downloadId = iterator.next();
                    Task task = readyTasks.get(downloadId);
                    readyTasks.remove(downloadId);
                    runningTasks.put(downloadId, task);
                    executorService.execute(task);
                    if (runningTasks.size() >= maxRunningTask) {
                        break;
                    }
                }
            }
        }
    }

    private boolean existTask(int downloadId) {
        final Task running = runningTasks.get(downloadId);
        final Task ready = readyTasks.get(downloadId);
        return running != null || ready != null;
    }

    @Override
    public int getId(TaskConfig config) {
        // An id already set on the config wins. Otherwise the absolute hash of the URL is used, so
        // the same URL always maps to the same id. A hash of 0, or Integer.MIN_VALUE (whose
        // absolute value stays negative), gives a non-positive id, which download rejects. A null
        // config gives -1.
        return config == null ? -1 : (config.downloadId > 0 ? config.downloadId :
                Math.abs((config.downloadUrl.hashCode())));
    }

    @Override
    public boolean isRunning(int id) {
        return runningTasks.get(id) != null;
    }

    @Override
    public boolean isPending(int id) {
        return readyTasks.get(id) != null;
    }

    @Override
    public boolean isExist(int id) {
        return existTask(id);
    }

    /**
     * Passed on to every Task, which builds its Timer from it.
     */
    public int getLimitTimes() {
        return limitTimes;
    }
}
