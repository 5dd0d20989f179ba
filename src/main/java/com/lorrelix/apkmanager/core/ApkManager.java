/*
 * Central object of the download and install core, assembled by its Builder, which requires a
 * Database and a NetworkStrategy and supplies a default Downloader. It creates an AsyncAction for
 * each request and exposes the shared parts those actions use: the Dispatcher that queues them,
 * extra interceptors that run before the built-in ones, registered callbacks that each action
 * copies when it is enqueued, and two Handlers. The constructor starts a worker HandlerThread and
 * binds mainHandler to the calling thread's Looper, so build must run on a Looper thread, and
 * callbacks are delivered there.
 */
package com.lorrelix.apkmanager.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.Database;
import com.lorrelix.apkmanager.downloader.DefaultConnectFactory;
import com.lorrelix.apkmanager.downloader.DefaultDownloader;
import com.lorrelix.apkmanager.downloader.Downloader;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;
import com.lorrelix.apkmanager.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkManager implements Action.Factory {

    public final Context context;
    /**
     * These are the Builder's own list, taken without a copy; AsyncAction runs them ahead of its
     * built-in interceptors.
     */
    private final ArrayList<Interceptor> interceptors;

    private final Downloader downloader;
    private final NetworkStrategy networkStrategy;
    private final Database database;
    private final Dispatcher dispatcher;
    private final InstallHolder installHolder;
    private final Handler workHandler;
    private final Handler mainHandler;
    /**
     * A plain ArrayList. AsyncAction.enqueue copies it, so a callback registered later misses
     * actions already enqueued.
     */
    private final List<Callback> mCallbacks;

    private ApkManager(Builder builder) {
        context = builder.context;
        database = builder.database;
        interceptors = builder.interceptors;
        networkStrategy = builder.networkStrategy;
        downloader = builder.downloader;
        installHolder = builder.installHolder;
        mCallbacks = new ArrayList<>();
        dispatcher = new Dispatcher(this);

        // A single background thread named lorrelix serves workHandler.
        HandlerThread thread = new HandlerThread("lorrelix");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        // The no-argument Handler binds to the current thread's Looper and throws if that thread
        // has none.
        mainHandler = new Handler();
    }

    @Override
    public Action newAction(Request request) {
        return new AsyncAction(this, request);
    }

    public Database database() {
        return database;
    }

    public NetworkStrategy networkStrategy() {
        return networkStrategy;
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public Handler workHandler() {
        return workHandler;
    }

    public Downloader downloader() {
        return downloader;
    }


    /**
     * Builds a File from path and lets PackageUtils.parseStatus derive the status from the model,
     * that file, the downloader and the database; its exceptions reach the caller.
     */
    public int queryStatus(AppModel model, String path) throws Exception {

        File file = new File(path);

        return PackageUtils.parseStatus(context, model, file, downloader, database);
    }

    public InstallHolder getInstallHolder() {
        return installHolder;
    }

    Handler mainHandler() {
        return mainHandler;
    }

    List<Callback> getCallbacks() {
        return mCallbacks;
    }

    public Dispatcher dispatcher() {
        return dispatcher;
    }

    ArrayList<Interceptor> interceptors() {
        return interceptors;
    }

    public static class Builder {

        private Context context;
        private Database database;
        private NetworkStrategy networkStrategy;
        private ArrayList<Interceptor> interceptors;
        private Downloader downloader;
        private InstallHolder installHolder;

        /**
         * Passed to DefaultDownloader only when no downloader is set; defaults to 5.
         */
        public int callbackLimitForDownloading;

        public Builder(Context context) {
            this.context = context;
            this.interceptors = new ArrayList<>();
            callbackLimitForDownloading = 5;
        }

        public Builder setDatabase(Database database) {
            this.database = database;
            return this;
        }

        public Builder setNetworkStrategy(NetworkStrategy networkStrategy) {
            this.networkStrategy = networkStrategy;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public Builder setDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setCallbackLimitForDownloading(int callbackLimitForDownloading) {
            this.callbackLimitForDownloading = callbackLimitForDownloading;
            return this;
        }

        public Builder setInstallHolder(InstallHolder installHolder) {
            this.installHolder = installHolder;
            return this;
        }

        /**
         * A missing database or network strategy throws RuntimeException, while installHolder may
         * stay null.
         */
        public ApkManager build() {
            if (database == null) {
                throw new RuntimeException("must custom define yourself database.");
            }

            if (networkStrategy == null) {
                throw new RuntimeException("must set net work strategy");
            }

            if (downloader == null) {
                downloader =
                        new DefaultDownloader(new DefaultConnectFactory(), callbackLimitForDownloading);
            }

            return new ApkManager(this);
        }
    }
}
