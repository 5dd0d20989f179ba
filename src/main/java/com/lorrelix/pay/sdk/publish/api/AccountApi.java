/*
 * Builds the account requests and returns them as Retrofit Calls that have not yet run, so the
 * caller must execute or enqueue them. Each signed method copies its arguments into a request
 * model built from the Context. It passes that model and the caller's int timestamp to
 * signRequest, then hands appid, the signature, the same timestamp and the signed body to the
 * matching AccountService method. One shared instance is created lazily by switchHost on top of
 * ApiClient's instance. uploadIcon is the one call that skips signing and sends a multipart form
 * instead.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserAccountInfoReq;
import com.lorrelix.pay.sdk.publish.api.model.UserAccountLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserBindMobileReq;
import com.lorrelix.pay.sdk.publish.api.model.UserCheckTokenReq;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.api.model.UserFastLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserMobileLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserModifyPwdReq;
import com.lorrelix.pay.sdk.publish.api.model.UserRegisterAccountReq;
import com.lorrelix.pay.sdk.publish.api.model.UserRetrievePasswordReq;
import com.lorrelix.pay.sdk.publish.api.model.UserSendVerificationCodeReq;
import com.lorrelix.pay.sdk.publish.api.model.UserTokenLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserUpdateAccountInfoReq;
import com.lorrelix.pay.sdk.publish.api.model.UserUpdateNewMobileReq;

import com.lorrelix.pay.sdk.publish.util.AppUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Account endpoints. Each form call fills a request model, passes it through signRequest with the
 * timestamp, and sends appid, the signature, the timestamp and the signed data as the four form fields.
 */
public class AccountApi extends BaseApi<AccountService> {

    /**
     * Volatile so that the instance written by createInstance is visible to other threads that
     * read it in switchHost.
     */
    private static volatile AccountApi instance;

    /**
     * Creates the instance on first use, and every later call returns that same object without
     * going back to ApiClient.
     */
    public static AccountApi switchHost() {
        if (instance == null) {
            createInstance();
            if (instance == null) {
                Logger.error("SDK not initialized");
            }
        }
        return instance;
    }

    private static void createInstance() {
        instance = new AccountApi(ApiClient.getInstance());
    }

    /**
     * Private, so switchHost is the only way to get an instance; every AccountService path is
     * resolved against the base URL given here.
     */
    private AccountApi(BaseApi initiator) {
        super(initiator, AccountService.class, "https://open3.accounts.example/");
    }

    /**
     * Password login; number and pwd travel inside the signed payload, and the response carries
     * UserCommRsp account data.
     */
    public Call<ServerResponse<UserCommRsp>> login(Context context, int ts,
                                                   String mobile, String password) {
        UserAccountLoginReq loginByPwdReq = new UserAccountLoginReq(context);
        loginByPwdReq.number = mobile;
        loginByPwdReq.pwd = password;
        SignedRequest request = signRequest(ts, loginByPwdReq);
        return service.accountLogin(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<NoneRspMsg>> bindMobile(Context context, int ts,
                                                       String mobile, String password,
                                                       String openId, String captcha) {
        UserBindMobileReq bindMobileReq = new UserBindMobileReq(context);
        bindMobileReq.number = mobile;
        // The captcha is sent as an int, so "0123" becomes 123 and loses its leading zero; text
        // such as "12a4" throws NumberFormatException, which is logged, and the request is still
        // signed and sent with code left as the model set it.
        try {
            bindMobileReq.code = Integer.parseInt(captcha);
        } catch (Exception e) {
            Logger.error(e);
        }
        bindMobileReq.openId = openId;
        bindMobileReq.pwd = password;
        SignedRequest request = signRequest(ts, bindMobileReq);
        return service.bindMobile(appid, request.sign, ts, request.body);
    }

    /**
     * The openId and token pair go in the signed payload, and the reply carries only an outcome
     * through NoneRspMsg.
     */
    public Call<ServerResponse<NoneRspMsg>> checkToken(Context context, int ts,
                                                       String openId, String token) {
        UserCheckTokenReq checkTokenReq = new UserCheckTokenReq(context);
        checkTokenReq.openId = openId;
        checkTokenReq.token = token;
        SignedRequest request = signRequest(ts, checkTokenReq);
        return service.checkToken(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<UserCommRsp>> fastLogin(Context context, int ts) {
        // Takes no user input; the id from AppUtil.getUuid is the only field set here beyond what
        // the model's constructor fills.
        UserFastLoginReq fastLoginReq = new UserFastLoginReq(context);
        fastLoginReq.uuid = AppUtil.getUuid(context);
        SignedRequest request = signRequest(ts, fastLoginReq);
        return service.fastLogin(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<UserCommRsp>> mobileLogin(Context context, int ts,
                                                         String mobile, String captcha) {
        UserMobileLoginReq loginByIdReq = new UserMobileLoginReq(context);
        loginByIdReq.number = mobile;
        // Same captcha parsing and failure handling as in bindMobile.
        try {
            loginByIdReq.code = Integer.parseInt(captcha);
        } catch (Exception e) {
            Logger.error(e);
        }
        SignedRequest request = signRequest(ts, loginByIdReq);
        return service.mobileLogin(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<NoneRspMsg>> modifyPassword(Context context, int ts,
                                                           String openId, String oldPwd, String newPwd) {
        // Both the old and the new password are placed in one signed payload together with openId.
        UserModifyPwdReq modifyPwdReq = new UserModifyPwdReq(context);
        modifyPwdReq.openId = openId;
        modifyPwdReq.oldPwd = oldPwd;
        modifyPwdReq.newPwd = newPwd;
        SignedRequest request = signRequest(ts, modifyPwdReq);
        return service.modifyPassword(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<UserCommRsp>> registerAccount(Context context, int ts,
                                                             String mobile, String password,
                                                             String capture) {
        UserRegisterAccountReq registerAccountReq = new UserRegisterAccountReq(context);
        registerAccountReq.number = mobile;
        registerAccountReq.pwd = password;
        // The parameter is named capture but is parsed as the captcha, with the same logging on
        // non-numeric input as in bindMobile.
        try {
            registerAccountReq.code = Integer.parseInt(capture);
        } catch (Exception e) {
            Logger.error(e);
        }
        SignedRequest request = signRequest(ts, registerAccountReq);
        return service.registerAccount(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<NoneRspMsg>> retrievePassword(Context context, int ts,
                                                             String mobile, String password,
                                                             String captcha) {
        UserRetrievePasswordReq retrievePasswordReq = new UserRetrievePasswordReq(context);
        retrievePasswordReq.number = mobile;
        // Same captcha parsing as bindMobile; pwd is assigned after it, whether or not parsing
        // succeeded.
        try {
            retrievePasswordReq.code = Integer.parseInt(captcha);
        } catch (Exception e) {
            Logger.error(e);
        }
        retrievePasswordReq.pwd = password;
        SignedRequest request = signRequest(ts, retrievePasswordReq);
        return service.retrievePassword(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<NoneRspMsg>> sendVerificationCode(Context context, int ts,
                                                                 String mobile) {
        UserSendVerificationCodeReq verificationCodeReq = new UserSendVerificationCodeReq(context);
        verificationCodeReq.number = mobile;
        SignedRequest request = signRequest(ts, verificationCodeReq);
        return service.sendVerificationCode(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<NoneRspMsg>> updateNewMobile(Context context, int ts,
                                                            String mobile, String captcha,
                                                            String openId) {
        UserUpdateNewMobileReq updateNewMobileReq = new UserUpdateNewMobileReq(context);
        updateNewMobileReq.number = mobile;
        // Unlike the other captcha endpoints, code is assigned as the raw String here, so no
        // parsing happens and the text is sent unchanged.
        updateNewMobileReq.code = captcha;
        updateNewMobileReq.openId = openId;
        SignedRequest request = signRequest(ts, updateNewMobileReq);
        return service.updateNewMobile(appid, request.sign, ts, request.body);
    }

    /**
     * Two timestamps are in play: ts signs and stamps this request, while timeStamp and sign come
     * from the caller and are placed unchanged inside the payload with to_appid, so the outer
     * signature covers them too.
     */
    public Call<ServerResponse<UserCommRsp>> tokenLogin(Context context, int ts,
                                                        String openId, String token,
                                                        String toAppId, int timeStamp,
                                                        String sign) {
        UserTokenLoginReq tokenLoginReq = new UserTokenLoginReq(context);
        tokenLoginReq.to_appid = toAppId;
        tokenLoginReq.token = token;
        tokenLoginReq.openId = openId;
        tokenLoginReq.ts = timeStamp;
        tokenLoginReq.sign = sign;
        SignedRequest request = signRequest(ts, tokenLoginReq);
        return service.tokenLogin(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<UserCommRsp>> getAccountInfo(Context context, int ts,
                                                            String openId) {
        // Only openId is set; no token is sent with this lookup.
        UserAccountInfoReq userAccountInfoReq = new UserAccountInfoReq(context);
        userAccountInfoReq.openId = openId;
        SignedRequest request = signRequest(ts, userAccountInfoReq);
        return service.getAccountInfo(appid, request.sign, ts, request.body);
    }

    public Call<ServerResponse<NoneRspMsg>> updateAccountInfo(Context context, int ts,
                                                              String openId, String token,
                                                              String icon, String nickname) {
        // The token goes inside the signed payload alongside the new icon and nickname values.
        UserUpdateAccountInfoReq userUpdateAccountInfoReq = new UserUpdateAccountInfoReq(context);
        userUpdateAccountInfoReq.openId = openId;
        userUpdateAccountInfoReq.token = token;
        userUpdateAccountInfoReq.icon = icon;
        userUpdateAccountInfoReq.nickname = nickname;
        SignedRequest request = signRequest(ts, userUpdateAccountInfoReq);
        return service.updateAccountInfo(appid, request.sign, ts, request.body);
    }

    /**
     * Not signed: no appid, timestamp or signature is sent, and the credentials travel as the
     * plain open_id and token form parts.
     */
    public Call<ServerResponse> uploadIcon(String openId, String token,
                                           File file) {
        // RequestBody.create reads the File when the body is written, so the file must still exist
        // when the Call actually runs.
        RequestBody requestsBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("open_id", openId)
                .addFormDataPart("token", token)
                .addFormDataPart("image", file.getName(), requestsBody);
        // The parts are taken back out of the built body because AccountService.uploadIcon takes a
        // list of parts, and Retrofit assembles its own multipart body from them.
        List<MultipartBody.Part> parts = builder.build().parts();
        return service.uploadIcon(parts);
    }
}
