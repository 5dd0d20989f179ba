/*
 * Builds signed requests for the payment backend and keeps a server clock offset that callers use
 * to get request timestamps. Each request method fills a request message, serializes and signs it
 * with signRequest using the caller's timestamp, and passes appid, sign, timestamp and JSON body
 * to an ApiService2 call. reportTraceLogs and fetchBigTime enqueue their own call, while the other
 * request methods return it unsent for the caller to run. syncTime supplies timestamps, caching
 * the server time and the local time it was read at, and can swap between a primary and a backup
 * ApiService2.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.BuildInfo;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.BigTimeRsp;
import com.lorrelix.pay.sdk.publish.api.model.GetUnixTimeRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogRspMsg;
import com.lorrelix.pay.sdk.publish.model.UserList;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApi<T> {
    /**
     * Client for every backend call; switchHost and the failure path in syncTime may replace it
     * with backupApi or a new instance.
     */
    private ApiService2 api;
    private String secret;
    /**
     * Null until a time request made with switchHostFirst fails; afterwards it holds the other
     * instance so switchHost can swap the two.
     */
    private ApiService2 backupApi;
    /**
     * Client of the subclass's own service type, built from serviceClass and url and rebuilt
     * alongside api in syncTime's failure path.
     */
    T service;
    private String serviceUrl;
    private Class<T> clz;
    protected String appid;
    /**
     * versionCode and packageName stay 0 and empty until initDeviceInfo or copyStateFrom sets
     * them.
     */
    private int versionCode = 0;
    private String packageName = "";


    BaseApi(String appid, String key, Class<T> serviceClass, String url) {
        synchronized (this) {
            this.appid = appid;
            this.secret = key;
            api = new RetrofitFactory<ApiService2>().createService(ApiService2.class, "https://open3.pay-api.example/");
            service = new RetrofitFactory<T>().createService(serviceClass, url);
            this.clz = serviceClass;
            this.serviceUrl = url;
        }
    }

    BaseApi(BaseApi initiator, Class<T> serviceClass, String url) {
        // The main constructor builds fresh clients; copyStateFrom then carries over the device
        // fields and the clock offset so no new time sync is needed.
        this(initiator.appid, initiator.secret, serviceClass, url);
        copyStateFrom(initiator);
    }

    /**
     * Holder for the serialized JSON body and the md5 signature produced by signRequest.
     */
    class SignedRequest {
        public String body;
        protected String sign;
    }

    // The sign is the md5 of the JSON body, the secret and the timestamp
    protected BaseApi<T>.SignedRequest signRequest(int ts, Object reqBody) {
        // Example: for ts 1700 the hashed string is the JSON text followed directly by the secret
        // and then "1700", with no separators, so any change in the JSON's field order or
        // formatting changes the sign.
        SignedRequest req = new SignedRequest();
        req.body = new Gson().toJson(reqBody);

        String toSign = req.body + secret + String.valueOf(ts);
        req.sign = CommonUtil.md5(toSign);
        Logger.debug("sign data '%s' get sign ->'%s'", req.body, req.sign);
        return req;
    }

    public void getUnixTime(final TimeResultCallback cb) {
        // Never switches hosts; TimeResultCallback turns the boolean result into onSuccess or
        // onFailure.
        syncTime(false, cb);
    }

    private void switchHost() {
        // No-op until a backup exists, so the first call with switchHostFirst still uses the
        // primary client.
        if (backupApi != null) {
            ApiService2 temp = backupApi;
            backupApi = api;
            api = temp;
        }
    }
    public void syncTime(final boolean switchHostFirst, final TimeResultListener listener) {

        if (switchHostFirst) {
            switchHost();
        }

        // Checked after the optional switch, so a null listener still swaps hosts but never
        // triggers a request.
        if (listener == null) return;

        // Once the server time is known, derive the current time from the local clock offset
        if (serverTime != 0) {
            // Example: the server reported 1000 when the local clock read 5000 seconds; at local
            // 5030 this returns 1000 + 5030 - 5000 = 1030.
            listener.onTimeResult(true, (int) (serverTime + (System.currentTimeMillis() / 1000) - localTimeBase));
            return;
        }

        api.getUnixTs().enqueue(new Callback<GetUnixTimeRspMsg>() {
            @Override
            public void onResponse(Call<GetUnixTimeRspMsg> call, Response<GetUnixTimeRspMsg> response) {
                // Only a status of exactly 200 is accepted; any other status reports failure with
                // time 0 and leaves the cache unset.
                if (response.code() != 200 ) {
                    Logger.error("get time fail: http %d,[%s]", response.code(), "https://open3.pay-api.example/");
                    listener.onTimeResult(false, 0);
                } else {
                    final int t = response.body().ts;
                    // Caching both values lets later calls compute the time locally instead of
                    // repeating the request.
                    serverTime = t;
                    localTimeBase = System.currentTimeMillis()/1000;
                    listener.onTimeResult(true, t);
                }
            }

            @Override
            public void onFailure(Call<GetUnixTimeRspMsg> call, Throwable t) {
                // After a host switch, a transport failure makes the active client the backup (or
                // swaps the two back) and retries once with switchHostFirst false, which stops
                // further retries.
                if (switchHostFirst) {
                    if (backupApi == null) {
                        backupApi = api;
                        api = new RetrofitFactory<ApiService2>().createService(ApiService2.class, "https://open3.pay-api.example/");
                        service = new RetrofitFactory<T>().createService(clz, serviceUrl);
                    } else {
                        switchHost();
                    }
                    syncTime(false, listener);
                } else {
                    Logger.error("get time fail: %s, %s", t.getMessage(), "https://open3.pay-api.example/");
                    listener.onTimeResult(false, 0);
                }
            }
        });
    }

    public Call<ServerResponse<OrderCreateRspMsg>> createOrder(
            int ts
            , int amount
            , String subappid
            , String appOrder
            , String goodsName
            , String data
            , List<Integer> sdks
            , boolean forceCash
            , int payType
            , String uuid
            , int timeStamp
            , String sign) {


        // ts and sign inside the body are the caller's own values; the outer ts signs the whole
        // request, so the two can differ.
        OrderCreateReqMsg msg = new OrderCreateReqMsg();
        msg.amount = amount;
        msg.appOrder = appOrder;
        msg.uuid = uuid;
        msg.goodsName = goodsName;
        // goodsId is always sent as 0.
        msg.goodsId = 0;
        msg.userData = data;
        msg.sdks = sdks;
        msg.appid = appid;
        msg.payType = payType;
        msg.forceCash = forceCash;
        msg.subAppId = subappid;
        msg.ts = timeStamp;
        msg.sign = sign;


        SignedRequest signed = signRequest(ts, msg);

        return api.createOrder(appid, signed.sign, ts, signed.body);
    }

    public Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> getPayWayInfo(
            Context context
            ,int ts
            ,List<Integer> sdks
            ,String subappID
            ,String uuid
            ,int timeStamp
            ,String sign
            ,String appOrder
            ,String goodsName
            ,String data
            ,int amount
            ) {
        PayWayInfoReqMsg msg = new PayWayInfoReqMsg(context);
        msg.addSdks(sdks);
        msg.setAppid(appid);
        msg.setSubAppId(subappID);
        msg.setUuid(uuid);
        msg.setAmount(amount);
        msg.timeStamp = timeStamp;
        msg.setSign(sign);
        msg.setAppOrder(appOrder);
        msg.setGoodsName(goodsName);
        msg.setUserData(data);

        SignedRequest request = signRequest(ts, msg);
        return api.getPayWayInfo(appid, request.sign, ts ,request.body);
    }

    public Call<ServerResponse<AppConfigRspMsg>> getAppConfig(int ts) {

        AppConfigReqMsg msg = new AppConfigReqMsg();
        msg.appid = appid;

        // The SDK list comes from SdkProcessorManager rather than from a parameter.
        List<Integer> sdks = SdkProcessorManager.getInstance().getSupportSdk();
        msg.sdks = sdks;

        msg.buildTime = "2018-10-26 10:28:19";

        SignedRequest signed = signRequest(ts, msg);
        // versionCode and packageName go as form fields outside the signed body, so the sign does
        // not cover them.
        return api.getAppConfig(appid, signed.sign, ts, versionCode, packageName, signed.body);
    }

    public Call<ServerResponse<OrderWaitRspMsg>> waitOrder(int ts, String orderId, int timeout) {
        Logger.debug("begin wait order %s", orderId);
        OrderWaitReqMsg msg = new OrderWaitReqMsg();
        msg.orderId = orderId;
        msg.timeout = timeout;

        SignedRequest req = signRequest(ts, msg);
        return api.waitOrder(appid, req.sign, ts, req.body);
    }

    public void reportTraceLogs(final Context context, int ts, List<TraceJson> datas) {
        Logger.debug("begin report tracelogs");

        SysTracelogReqMsg msg = new SysTracelogReqMsg();
        // logs is sent empty; the trace entries travel as JSON text in twoLogs.
        msg.logs = new ArrayList<String>();
        msg.twoLogs = AppUtil.toJson(datas, new TypeToken<List<TraceJson>>(){}.getType());
        msg.operator = DeviceInfo.getCarrierName(context);
        msg.uuid = DeviceInfo.getDeviceUuid(context);
        msg.os = Build.VERSION.RELEASE;
        msg.network = DeviceInfo.getNetworkType(context);
        msg.phone = Build.MODEL;
        msg.sdkVersion = BuildInfo.MAIN_VERSION_CODE;
        msg.appid = appid;

        SignedRequest req = signRequest(ts, msg);
        Call<ServerResponse<SysTracelogRspMsg>> call = api.reportTraceLog(appid, req.sign, ts, req.body);
        // success only logs; errors fall to ApiCallback's default toasts using the given context.
        call.enqueue(new ApiCallback<SysTracelogRspMsg>(context, "reportTraceLogs") {
            @Override
            public void success(SysTracelogRspMsg data) {
                handleTraceLogs(data);
            }
            public void handleTraceLogs(SysTracelogRspMsg ret) {
                Logger.debug("trace uploaded");
            }
        });
    }

    public Call<ServerResponse<NoneRspMsg>> addCrash(int timestamp, UserReq user) {
        // The request is built from a copy of the given UserReq before signing.
        UserReq userReq = new UserReq(user);
        SignedRequest request = signRequest(timestamp, userReq);
        return api.addCrash(appid, request.sign, timestamp, request.body);
    }

    public Call<ServerResponse<UserList>> getNavList(int ts, UserReq userReq) {
        SignedRequest request = signRequest(ts, userReq);
        return api.getNavList(appid, request.sign, ts, request.body);
    }

    /**
     * serverTime is the server's seconds at the last sync and localTimeBase the local seconds at
     * that moment; serverTime 0 means no sync yet.
     */
    private int serverTime = 0;
    private long localTimeBase = 0;

    public Call<ServerResponse<NoneRspMsg>> reportJuniorEvent(Map<String, Object> param) {

        // Not signed: the map is sent as raw form fields to an address resolved by
        // ServerAddress.of.
        return api.reportEvent(ServerAddress.of("https://big-data.pay-api.example/api/event/junior_event_count/"), param);
    }


    public void fetchBigTime(final TimestampListener listener) {

        // Uses the same client but a full URL, so the client's base host does not apply.
        Call<ServerResponse<BigTimeRsp>> bigTimestamp = api.getBigTimestamp(
                ServerAddress.of("https://big-data.pay-api.example/api/event/get_timestamp/"),
                0);
        bigTimestamp.enqueue(new Callback<ServerResponse<BigTimeRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<BigTimeRsp>> call, Response<ServerResponse<BigTimeRsp>> response) {
                if (listener!=null){
                    // An unsuccessful status, a missing body or a null data field reports false
                    // with time 0; with a null listener the reply is dropped.
                    if (response!=null&&response.isSuccessful()&&response.body()!=null&&response.body().data!=null){
                        listener.unixTime(true,response.body().data.stamp);
                    }else {
                        listener.unixTime(false,0);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<BigTimeRsp>> call, Throwable t) {
                if (listener!=null){
                    listener.unixTime(false,0);
                }
            }
        });
    }

    private void copyStateFrom(BaseApi initiator) {
        // A null initiator leaves all defaults in place.
        if (initiator == null) return;
        versionCode = initiator.versionCode;
        packageName = initiator.packageName;
        localTimeBase = initiator.localTimeBase;
        serverTime = initiator.serverTime;
    }

    void initDeviceInfo(Context context) {
        // With a context, both values are read from the app; without one, fallbacks fill only
        // unset fields, so earlier values survive.
        if (context != null) {
            versionCode = AppUtil.getVersionCode(context);
            packageName = AppUtil.getPackageName(context);
        } else {
            if (versionCode == 0) {
                versionCode = 1;
            }
            if (TextUtils.isEmpty(packageName)) {
                packageName = "com.example.paysdk";
            }
        }
    }
}
