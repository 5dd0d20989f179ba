/*
 * Global state and entry points of the payment SDK. init stores credentials and registers
 * lifecycle hooks. changeLanguage, or a pay made before config is loaded, fetches the remote app
 * config. requestAppConfig syncs time, fetches the config and passes it to applyAppConfig, which
 * rebuilds the SdkProcessorManager's SDK set and sets configLoaded; pay starts a PayProcessor only
 * once init and config loading have both succeeded. Lifecycle events and extension commands go out
 * to SdkPlugin objects loaded by reflection, and all state is static and shared by every caller.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.abc.def.ghi.Res;
import com.tencent.smtt.sdk.QbSdk;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.ApiClient;
import com.lorrelix.pay.sdk.publish.api.CrashReporter;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.util.ActivityLifecycleAdapter;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class PaySdk {
    private static String appId;
    /**
     * Set by entry points that receive a sub app id; when non-empty it takes precedence over
     * appId.
     */
    private static String appIdOverride;

    public static String getAppId() { return appId; }

    /**
     * E.g. init id "A" with override "B" gives "B"; with an empty or null override it gives "A".
     */
    public static String getPayAppId() { return TextUtils.isEmpty(appIdOverride) ? appId : appIdOverride; }

    static void setAppIdOverride(String newValue) { appIdOverride = newValue; }

    private static ActivityResultListener activityResultHandler;
    private static boolean initialized = false;
    /**
     * Set by applyAppConfig and cleared when config loading reports failure; pay proceeds only
     * while both this and initialized are true.
     */
    private static boolean configLoaded = false;

    public static void setActivityResultHandler(ActivityResultListener handler) {
        activityResultHandler = handler;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != activityResultHandler) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static String apiSecret;
    public static String channel = "";

    private static SdkProcessorManager sdkProcessorManager;
    public static boolean hasPlatformSdk = false;

    /**
     * Resources, credentials, preferences and the X5 environment are set up on every call, so a
     * repeated init still replaces appId and apiSecret. Plugin loading, crash reporting, processor
     * manager setup and lifecycle registration happen only on the first call.
     */
    public static void init(Application app, String newId, String newSecret) {
        Context context = app.getApplicationContext();

        Res.getInstance(context);

        appId = newId;
        apiSecret = newSecret;

        SharedPreferencesUtil.getInstance(context);

        // A failure in X5 setup is logged and does not stop init.
        try {
            QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {}

                @Override
                public void onViewInitFinished(boolean b) {}
            });
        } catch (Exception e) {
            Logger.error(e);
        }

        if (initialized) {
            Logger.debug("repeat global user_init");
            return;
        }

        loadSdkListeners();
        CrashReporter.getInstance().install();

        sdkProcessorManager = SdkProcessorManager.getInstance();
        sdkProcessorManager.init(app);

        initialized = true;

        // Lifecycle callbacks pass ignoreSdk true, so they reach only the plugins, not the
        // SdkProcessorManager or the pending payment. Below API 14 init throws instead.
        if (Build.VERSION.SDK_INT >= 14)
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    PaySdk.notifyResume(activity, true);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    PaySdk.notifyPause(activity, true);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    PaySdk.notifyDestroy(activity, true);
                }
            });
        else throw new RuntimeException("request minSdkVersion greater than 14 (ICE_CREAM_SANDWICH)");
    }

    /**
     * Starts an asynchronous config reload, then stores the language at once without waiting for
     * its result, and calls onSdkInit on each plugin. init must have run first so that appId,
     * apiSecret and the plugin list exist.
     */
    public static void changeLanguage(Activity activity, int lang, InitListener initListener) {
        if (activity == null)
            return;

        Context context = activity.getApplicationContext();
        Res.getInstance(context);

        requestAppConfig(activity, initListener);

        SharedPreferencesUtil.getInstance(context);
        String key = "lang_" + appId;
        // The stored value defaults to 1. E.g. with nothing stored, lang 2 sets InnerConsts to 2
        // and stores 2, while lang 1 changes nothing.
        if (lang != (Integer)SharedPreferencesUtil.getData(key, 1)) {
            InnerConsts.setLang(lang);
            SharedPreferencesUtil.putData(key, lang);
        }

        for (SdkPlugin listener : sdkListeners)
            if (listener != null) listener.onSdkInit(context);
    }

    /**
     * Throws AssertionError when appId or apiSecret is empty, as before init. The caller's
     * listener is wrapped so it is called first; after that, failures are also recorded in
     * traceLogger and clear configLoaded.
     */
    private static void requestAppConfig(final Activity activity, final InitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiSecret))
            throw new AssertionError("appId and apiSecret can't be null or the length less 1.");

        final Context context = activity.getApplicationContext();

        ApiClient.init(appId, apiSecret, context);

        if (listener == null)
            Logger.error("you should not ignore user_init callback listener.");

        if (traceLogger == null)
            traceLogger = new TraceLogger();

        final InitListener initListener = new InitListener() {
            @Override
            public void onInitResult(boolean succeed, int code, String message) {
                Logger.debug("success:" + succeed + ",code:" + code + ",message:" + message);

                if (listener != null) listener.onInitResult(succeed, code, message);

                if (succeed) {
                    Logger.debug("Init sdk success");
                }
                else {
                    traceLogger.addTrace(new TraceJson("Pay Init", message, -1, code, -1, null));
                    Logger.error("Init sdk fail: %d, %s", code, message);
                    configLoaded = false;
                }
            }
        };

        // Failure codes reported: the time sync's own code, 1003 when the config request throws,
        // 1002 when the server answers with an error result.
        ApiClient.getInstance().syncTime(true, new TimeResultCallback() {
            @Override
            public void onSuccess(final int time) {
                ApiClient.getInstance().getAppConfig(time).enqueue(new ApiCallback<AppConfigRspMsg>(context, "getAppConfig") {
                    @Override
                    public void success(AppConfigRspMsg appInfo) {
                        onConfigLoaded(appInfo);
                    }

                    @Override
                    protected void failure(Call<ServerResponse<AppConfigRspMsg>> call, Throwable t) {
                        initListener.onInitResult(false, 1003, "load config fail!");
                    }

                    @Override
                    protected void error(Call<ServerResponse<AppConfigRspMsg>> call, int result, String message, boolean isNetError) {
                        String errorMsg = String.format(Locale.CHINA, "get app config fail: result %d message %s", result, message);
                        Logger.error(errorMsg);
                        initListener.onInitResult(false, 1002, errorMsg);
                    }

                    public void onConfigLoaded(AppConfigRspMsg configRspBody) {
                        applyAppConfig(activity, configRspBody, initListener);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                initListener.onInitResult(false, code, msg);
            }
        });
    }

    /**
     * Clearing first makes a reload replace the previous SDK set instead of adding to it.
     * hasPlatformSdk is reset with it and set again only when the new list has the platform SDK.
     */
    private static void applyAppConfig(Activity activity, AppConfigRspMsg configRspBody, InitListener listener) {
        SdkProcessorManager processorManager = SdkProcessorManager.getInstance();
        processorManager.clearSdks();
        hasPlatformSdk = false;
        // Entries are handed to initSdk in list order; an entry with sdkType 2000 sets
        // hasPlatformSdk.
        for (AppSdkConfig sdkConfig : configRspBody.sdkConfigs) {
            if (sdkConfig.sdkType == 2000) {
                hasPlatformSdk = true;
                sdkConfig.configs.get("APP_ID");
            }

            processorManager.initSdk(activity, sdkConfig);
        }

        // Set only after the loop has run, and success is then reported with code 0.
        configLoaded = true;
        listener.onInitResult(true, 0, "pay init succeed!");
    }

    private static TraceLogger traceLogger;
    /**
     * Held weakly, so a finished processor that has been collected no longer blocks a new payment.
     */
    private static WeakReference<PayProcessor> payingTask;

    /**
     * Set when a payment has to start config loading; while it is set, further pay calls that are
     * not ready return without effect.
     */
    static boolean payInProgress = false;

    /**
     * Returns true when init and config loading have both succeeded. Otherwise the first call sets
     * payInProgress, starts config loading with a PayInitListener built from all payment arguments
     * and the current override, and returns false. Later calls made while payInProgress is set
     * return false without a new request.
     */
    private static boolean checkPayReady(Activity activity, String appOrder, Integer amount, String goodsName,
                                         String userData, PayResultListener listener, boolean forceCash, String uuid, int subAppTs, String subAppSign) {
        if (configLoaded && initialized)
            return true;
        else if (payInProgress)
            return false; // Pending

        payInProgress = true;

        PayInitListener initListener = new PayInitListener(activity, appIdOverride, appOrder, amount,
                goodsName, userData, forceCash, uuid, subAppTs, subAppSign);
        initListener.setResultListener(listener);

        requestAppConfig(activity, initListener);

        return false;
    }

    /**
     * subAppId is stored as the override before the readiness check, so checkPayReady reads it.
     * When the check fails, this method returns without calling the listener.
     */
    public static void pay(Activity activity, String subAppId, String appOrder, Integer amount, String goodsName,
                           String userData, PayResultListener listener, boolean forceCash, String uuid, int subAppTs, String subAppSign) {
        setAppIdOverride(subAppId);
        if (!checkPayReady(activity, appOrder, amount, goodsName, userData, listener, forceCash, uuid, subAppTs, subAppSign))
            return;

        if (listener == null)
            Logger.error("you should not ignore callback interface when paying.");

        Context context = activity.getApplicationContext();

        PaymentCallback payCallback = new ResultCallback(listener, context, traceLogger);

        // A second payment while the previous processor still reports isPaying is answered at once
        // with code 1005 and is not started.
        if (payingTask != null) {
            PayProcessor processor = payingTask.get();
            if (processor != null && processor.isPaying()) {
                payCallback.onPayFinished(null, -1, 1005, -1, "Please wait for the last payment to complete.");
                return;
            }
        }

        PayProcessor processor = new PayProcessor(activity, subAppId, appOrder, amount, goodsName, userData,
                subAppTs, subAppSign, forceCash, payCallback, uuid);
        processor.requestPayInfo();
        // Remembered after its pay info request starts, for the busy check here and for
        // notifyDestroy.
        payingTask = new WeakReference<>(processor);
    }

    public static void notifyPause(Context context, boolean ignoreSdk) {
        if (null != sdkProcessorManager && !ignoreSdk) sdkProcessorManager.onPause(context);

        for (SdkPlugin listener : sdkListeners)
            if (listener != null) listener.onSdkPause(context);
    }

    public static void notifyResume(Context context, boolean ignoreSdk) {
        if (null != sdkProcessorManager && !ignoreSdk) sdkProcessorManager.onResume(context);

        for (SdkPlugin listener : sdkListeners)
            if (listener != null) listener.onSdkResume(context);
    }

    /**
     * With ignoreSdk false it also informs the processor manager and dismisses and forgets the
     * pending payment. Plugins are told in every case, and queued login events are uploaded last.
     */
    public static void notifyDestroy(Context context, boolean ignoreSdk) {
        if (null != sdkProcessorManager && !ignoreSdk) sdkProcessorManager.onDestroy(context);

        if ((payingTask != null) && !ignoreSdk && payingTask.get() != null) {
            payingTask.get().dismissAll();
            payingTask = null;
        }

        for (SdkPlugin listener : sdkListeners)
            if (listener != null) listener.onSdkDestroy(context);

        LantarexLoginManager.uploadEvents(context);
    }

    public static Class proxyClass;

    public static void setProxyClass(Class proxyClass) {
        PaySdk.proxyClass = proxyClass;
    }

    /**
     * Runs once. Each listed class name in this package is created by reflection, and a result
     * that is null or does not implement SdkPlugin is skipped.
     */
    private static void loadSdkListeners() {
        if (sdkListeners == null) {
            sdkListeners = new ArrayList<>();

            for (String l : new String[] {
                    "AdSdkListener",
            }) {
                Object listener = CommonUtil.reflex("com.lorrelix.pay.sdk.publish.inner." + l);
                if (listener != null && listener instanceof SdkPlugin) {
                    sdkListeners.add((SdkPlugin)listener);
                }
            }
        }
    }

    /**
     * Null until init runs loadSdkListeners; addListener, invokeExtension and the notify methods
     * need it to exist.
     */
    private static List<SdkPlugin> sdkListeners;

    public static void addListener(SdkPlugin listener) {
        sdkListeners.add(listener);
    }

    /**
     * Asks plugins in list order and returns the first non-null result, or null when no plugin
     * returns one.
     */
    public static Object invokeExtension(String cmd, Object... args) {
        for (SdkPlugin listener : sdkListeners) {
            if (listener == null) continue;

            Object rv = listener.invokeExtension(cmd, args);
            if (rv != null) return rv;
        }

        return null;
    }
}
