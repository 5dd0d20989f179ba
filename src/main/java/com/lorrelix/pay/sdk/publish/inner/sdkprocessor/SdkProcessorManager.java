/*
 * Lazily builds a single registry of payment processors keyed by sdk type. It is filled once with
 * two web view processors and with processors created by reflection from class names in the same
 * package. It tracks two lists of types: the supported ones recorded at registration, and the both
 * list holding local-only processors plus those whose init succeeded through initSdk. Pause,
 * resume, destroy and application init calls are forwarded to every registered processor in key
 * order.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SdkProcessorManager {

    /**
     * Assigned only after every processor is registered, so through this volatile field other
     * threads see either null or a filled registry.
     */
    private static volatile SdkProcessorManager sInstance;
    /**
     * Points at the manager under construction so the static register can reach it, and is null
     * outside getInstance's build step.
     */
    private static SdkProcessorManager sPending;
    /**
     * Keyed by each processor's own getSdkType, so registering a second processor with the same
     * type replaces the first.
     */
    private SparseArray<ISdkProcessor> mProcessors;
    private List<Integer> mBothSdks;
    private List<Integer> mSupportSdks;
    /**
     * Counts initSdk calls so that only the first one passes isFirst as true.
     */
    private int initCnt = 0;

    private SdkProcessorManager() {
        mProcessors = new SparseArray<>();
        mBothSdks = new ArrayList<>();
        mSupportSdks = new ArrayList<>();
    }

    public ISdkProcessor getProcessor(int sdkType) {
        if (mProcessors != null) {
            return mProcessors.get(sdkType);
        }
        return null;
    }

    public List<Integer> getBothSdks() {
        // Returns a copy, so callers can change it without altering the manager's list.
        return new ArrayList<>(mBothSdks);
    }

    /**
     * Resets the both list to the local-only processors, dropping types added by earlier
     * successful initSdk calls, in the ascending key order SparseArray iterates in.
     */
    public void clearSdks() {
        mBothSdks.clear();
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            if (processor.onlyLocal()) {
                add2Both(processor);
            }
        }
    }

    public void initSdk(Activity activity, AppSdkConfig config) {
        ISdkProcessor processor = mProcessors.get(config.sdkType);
        if (processor != null) {
            // initCnt rises even when no processor exists for the type or init fails, so if the
            // first call names an unknown type, a later call for type 19 gets isFirst false.
            if (processor.init(activity, config, initCnt == 0)) {
                add2Both(processor);
            }

        }
        initCnt++;
    }

    private void add2Both(ISdkProcessor processor) {
        if (processor != null) {
            if (processor.getSdkType() != AbstractSdkProcessor.DEFAULT_SDK) {
                for (int i = 0; i < mBothSdks.size(); i++) {
                    // The Integer element is unboxed for this comparison, so equal values match,
                    // and an existing type returns early to keep the list free of duplicates.
                    if (mBothSdks.get(i) == processor.getSdkType()) {
                        return;
                    }
                }
            }
            mBothSdks.add(processor.getSdkType());
        }
    }

    private void registerProcessor(ISdkProcessor processor) {
        if (processor != null) {
            // The type must already be set, since AbstractSdkProcessor.getSdkType throws
            // otherwise.
            mProcessors.put(processor.getSdkType(), processor);
            if (processor.getSdkType() != AbstractSdkProcessor.DEFAULT_SDK) {
                mSupportSdks.add(processor.getSdkType());
            }
            if (processor.onlyLocal()) {
                Logger.debug("on local sdk:" + processor.getClass().getSimpleName() + "," + processor.getSdkType());
                add2Both(processor);
            }
        }
    }

    public static SdkProcessorManager getInstance() {
        if (sInstance == null) {
            synchronized (SdkProcessorManager.class) {
                if (sInstance == null) {
                    SdkProcessorManager manager = new SdkProcessorManager();
                    sPending = manager;
                    manager.registerProcessor(new WebViewSdkProcessor(3));
                    manager.registerProcessor(new WebViewSdkProcessor(19));
                    Logger.error(WebViewSdkProcessor.class.getName());
                    String pkg = manager.getClass().getPackage().getName();
                    // For these rows the 3 only selects the no-argument constructor, and the map
                    // key is whatever type the built processor reports.
                    register(pkg, "ZPaySdkProcessor", 3);
                    register(pkg, "HPaySdkProcessor", 3);
                    register(pkg, "IAppPaySdkProcessor", 4);
                    register(pkg, "IAppPaySdkProcessor", 10);
                    register(pkg, "IAppPaySdkProcessor", 14);
                    register(pkg, "IAppPaySdkProcessor", 12);
                    register(pkg, "IAppPaySdkProcessor", 13);
                    register(pkg, "IAppPaySdkProcessor", 11);
                    register(pkg, "MPayProcessor", 3);
                    register(pkg, "BazaarSdkProcessor", 3);
                    register(pkg, "GooglePaySdkProcessor", 3);
                    register(pkg, "GoogleSignSdkProcessor", 2000);
                    sPending = null;
                    sInstance = manager;
                }
            }
        }
        return sInstance;
    }

    public List<Integer> getSupportSdk() {
        // Returns the live list, so changes made by the caller alter the manager's record.
        return mSupportSdks;
    }

    // Type 3 uses the no-argument constructor, other types pass the type to the constructor
    private static void register(String pkg, String className, int sdkType) {
        String name = pkg + "." + className;
        Object object;
        if (sdkType == 3) {
            object = CommonUtil.reflex(name);
        } else {
            object = CommonUtil.reflex(name, sdkType);
        }
        // A null result or an object that is not an AbstractSdkProcessor is skipped instead of
        // registered.
        if (object != null && object instanceof AbstractSdkProcessor) {
            sPending.registerProcessor((AbstractSdkProcessor) object);
        }
    }

    public void onPause(Context context) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            processor.onPause(context);
        }
    }

    public void onResume(Context context) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            processor.onResume(context);
        }
    }

    public void onDestroy(Context context) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            processor.onDestroy(context);
        }
    }

    public void init(Application application) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            // Return values are ignored, so a failing processor stays registered.
            processor.init(application);
        }
    }
}
