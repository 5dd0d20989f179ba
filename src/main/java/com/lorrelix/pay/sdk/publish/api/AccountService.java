/*
 * Declares the HTTP contract that AccountApi drives, with one POST per account operation. Every
 * call except the icon upload is form-encoded with the same four fields. Retrofit generates the
 * implementation from these annotations. The ServerResponse type argument tells the Gson converter
 * what to parse the payload into: UserCommRsp where account data comes back, NoneRspMsg where only
 * an outcome is reported.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit interface for account calls. Every form endpoint has the same shape: a is the app id, s
 * the signature, t the timestamp and d the signed payload.
 */
interface AccountService {

    /**
     * Each path begins with a slash, so Retrofit resolves it from the host of the base URL and
     * drops any path the base URL carries. The int t field is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/api/account/account_login/")
    Call<ServerResponse<UserCommRsp>> accountLogin(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    /**
     * Takes prepared parts instead of named fields; the raw ServerResponse gives the converter no
     * payload type to parse into.
     */
    @Multipart
    @POST("/api/account/upload_icon/")
    Call<ServerResponse> uploadIcon(
            @Part List<MultipartBody.Part> params
    );

    @FormUrlEncoded
    @POST("/api/account/bind_mobile/")
    Call<ServerResponse<NoneRspMsg>> bindMobile(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/check_token/")
    Call<ServerResponse<NoneRspMsg>> checkToken(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/fast_login/")
    Call<ServerResponse<UserCommRsp>> fastLogin(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/mobile_login/")
    Call<ServerResponse<UserCommRsp>> mobileLogin(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/modify_password/")
    Call<ServerResponse<NoneRspMsg>> modifyPassword(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/register_account/")
    Call<ServerResponse<UserCommRsp>> registerAccount(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/retrieve_password/")
    Call<ServerResponse<NoneRspMsg>> retrievePassword(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/send_verification_code/")
    Call<ServerResponse<NoneRspMsg>> sendVerificationCode(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/update_new_mobile/")
    Call<ServerResponse<NoneRspMsg>> updateNewMobile(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    /**
     * Has the same four fields as the other form calls; the second app id, timestamp and signature
     * travel inside d, not as separate fields.
     */
    @FormUrlEncoded
    @POST("/api/account/token_login/")
    Call<ServerResponse<UserCommRsp>> tokenLogin(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/get_account_info/")
    Call<ServerResponse<UserCommRsp>> getAccountInfo(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );

    @FormUrlEncoded
    @POST("/api/account/update_account_info/")
    Call<ServerResponse<NoneRspMsg>> updateAccountInfo(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String data
    );
}
