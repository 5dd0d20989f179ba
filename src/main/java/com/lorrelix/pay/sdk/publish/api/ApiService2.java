/*
 * Declares the Retrofit endpoints that BaseApi calls. Most POST methods are form-encoded and carry
 * the same four fields: a for the app id, s for the signature, t for the timestamp used in signing
 * and d for the signed JSON body. Each method returns a Call that the caller must enqueue or
 * execute; nothing is sent until then.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.BigTimeRsp;
import com.lorrelix.pay.sdk.publish.api.model.GetUnixTimeRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogRspMsg;
import com.lorrelix.pay.sdk.publish.model.UserList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Package-private, so only classes in this package, such as BaseApi, can build and use it.
 */
interface ApiService2 {
    /**
     * Besides the four signed fields, sends the app's version code and package name as plain
     * fields outside the signed body.
     */
    @FormUrlEncoded
    @POST("/api/app/config/")
    Call<ServerResponse<AppConfigRspMsg>> getAppConfig(@Field("a") String appid,
                                                        @Field("s") String sign,
                                                        @Field("t") int timestamp,
                                                        @Field("v") int version,
                                                        @Field("p") String packageName,
                                                        @Field("d") String data);

    /**
     * Returns a list of pay-way entries wrapped in ListBean inside the usual ServerResponse
     * envelope.
     */
    @FormUrlEncoded
    @POST("/api/order/create_v2/")
    Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> getPayWayInfo(@Field("a") String appid,
                                                                   @Field("s") String sign,
                                                                   @Field("t") int timestamp,
                                                                   @Field("d")String data);

    @FormUrlEncoded
    @POST("/api/order/create/")
    Call<ServerResponse<OrderCreateRspMsg>> createOrder(@Field("a") String appid,
                                                        @Field("s") String sign,
                                                        @Field("t") int timestamp,
                                                        @Field("d") String data);

    @FormUrlEncoded
    @POST("/api/order/wait/")
    Call<ServerResponse<OrderWaitRspMsg>> waitOrder(@Field("a") String appid,
                                                    @Field("s") String sign,
                                                    @Field("t") int timestamp,
                                                    @Field("d") String data);

    @FormUrlEncoded
    @POST("/api/sys/tracelog/")
    Call<ServerResponse<SysTracelogRspMsg>> reportTraceLog(@Field("a") String appid,
                                                           @Field("s") String sign,
                                                           @Field("t") int timestamp,
                                                           @Field("d") String data);

    /**
     * Unlike the others this reply is not wrapped in ServerResponse, so ApiCallback cannot be used
     * with it; BaseApi.syncTime reads its ts field directly.
     */
    @GET("/api/sys/ts/")
    Call<GetUnixTimeRspMsg> getUnixTs();

    @FormUrlEncoded
    @POST("/api/stat/add_crash/")
    Call<ServerResponse<NoneRspMsg>> addCrash(
            @Field("a") String appid,
            @Field("s") String sign,
            @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/nav/get_nav_list/")
    Call<ServerResponse<UserList>> getNavList(
            @Field("a") String appid,
            @Field("s") String sign,
            @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST
    Call<ServerResponse<NoneRspMsg>> reportEvent(
            @Url String url
            , @FieldMap Map<String, Object> params);

    /**
     * Also takes a full URL; the single int field a is set to 0 by BaseApi.fetchBigTime.
     */
    @FormUrlEncoded
    @POST
    Call<ServerResponse<BigTimeRsp>> getBigTimestamp(@Url String url,@Field("a") int param);
}
