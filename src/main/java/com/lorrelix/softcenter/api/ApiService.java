/*
 * Declares the main API's Retrofit endpoints as RxJava Observables, which ApiManager resolves
 * against BASE_URL. Most methods send their arguments as URL query parameters, even on POST.
 * Form-encoded methods send fields in the body, and methods taking a @Url argument call that full
 * address in place of the base. Many carry the @CACHE annotation, which is kept at run time for
 * code that inspects these methods.
 */
package com.lorrelix.softcenter.api;

import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.Response;
import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.ABMeta;
import com.lorrelix.softcenter.bean.meta.AppDetailMeta;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CacheApMeta;
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.bean.meta.GiftBagMeta;
import com.lorrelix.softcenter.bean.meta.GiftCodeMeta;
import com.lorrelix.softcenter.bean.meta.ShutFigureMeta;
import com.lorrelix.softcenter.bean.meta.SplashMeta;
import com.lorrelix.softcenter.bean.meta.UpdateInfo;
import com.lorrelix.softcenter.bean.meta.UpdateMeta;
import com.lorrelix.softcenter.bean.meta.WebHallMeta;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    /**
     * ApiManager passes this address through ServerAddress.of and uses it as the base for every
     * relative path below.
     */
    String BASE_URL = "https://api.apps.example/";
    String HAYU_URL = "https://alt.apps.example/";
    String WEIYU_URL = "https://api.apps.example/";

    @POST("api/category/list/")
    Observable<ResultBean<ListBean<CategoryMeta>>> getListCategory(
            @Query("category_id") int category_id,
            @Query("is_new") int is_new);

    /**
     * Argument order here is category, page size, page. getNewAppCategory takes page before page
     * size, so switching a call from one to the other without reordering mixes the two values up.
     */
    @POST("api/category/app/")
    Observable<ResultBean<ListBean<AppMeta>>> getAppCategory(
            @Query("category_id") long category_id,
            @Query("number") int pagesize,
            @Query("page") int page);

    @POST("api/category/app_new/")
    Observable<ResultBean<ListBean<AppMeta>>> getNewAppCategory(
            @Query("category_id") int category_id,
            @Query("page") int page,
            @Query("number") int pagesize);

    /**
     * Retrofit turns the boolean into the text true or false in the query.
     */
    @POST("api/category/rank/")
    Observable<ResultBean<ListBean<AppMeta>>> getRank(
            @Query("category_id") int category_id,
            @Query("page_size") int pageSize,
            @Query("page") int page,
            @Query("is_game") boolean is_game);

    @POST("api/category/slides_list/")
    Observable<ResultBean<ListBean<ShutFigureMeta>>> getNewAdCategory(
            @Query("type") int type,
            @Query("category_id") int category_id,
            @Query("page") int page,
            @Query("number") int number
    );


    @POST("api/app/get_new/")
    Observable<ResultBean<AppDetailMeta>> getAppDetail(
            @Query("app_id") long app_id,
            @Query("page") int page,
            @Query("number") int number,
            @Query("is_ignore_status") boolean is_ignore_status);


    /**
     * The feedback text travels in the URL query, not in a body.
     */
    @POST("api/user_feedback/submit/")
    Observable<Response> commitUserFeedback(
            @Query("device_id") String device_id,
            @Query("content") String content,
            @Query("other_msg") String other_msg);

    @CACHE(false)
    @GET("api/user_comment/get/")
    Observable<ResultBean<ListBean<CommentMeta>>> getUserComments(
            @Query("app_id") int app_id,
            @Query("page") int page,
            @Query("page_size") int page_size);

    /**
     * The Java argument token_name is sent under the query name user_id.
     */
    @CACHE(false)
    @POST("api/user_comment/submit/")
    Observable<Response> commitUserComment(
            @Query("app_id") int app_id,
            @Query("user_id") String token_name,
            @Query("token") String token,
            @Query("comment") String comment);


    @CACHE(false)
    @GET("api/gift/list/")
    Observable<ResultBean<ListBean<GiftBagMeta>>> getGiftBagInfo(
            @Query("appid") int appid);


    /**
     * ApiManager's interceptor appends its own uuid query parameter as well, so this URL carries
     * uuid twice.
     */
    @CACHE(false)
    @POST("api/gift/receive_gift/")
    Observable<ResultBean<GiftCodeMeta>> getGiftBag(
            @Query("appid") int appid,
            @Query("giftid") int giftid,
            @Query("uuid") String uuid,
            @Query("s") String s,
            @Query("openid") String openId,
            @Query("token") String token
    );

    @CACHE(duration = 360)
    @GET("api/client_app_cache/list/")
    Observable<ResultBean<CacheApMeta>> getCacheApConfig();

    /**
     * Takes a full URL and returns the raw body without converting the JSON to a bean.
     */
    @CACHE(false)
    @GET
    Observable<ResponseBody> getResponse(@Url String url);

    /**
     * The search key goes in the query, so Retrofit URL-encodes it.
     */
    @CACHE(false)
    @POST("api/search/app/")
    Observable<ResultBean<ListBean<AppMeta>>> getSearchApps(@Query("key") String key, @Query("number") int number, @Query("page") int page);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL; the other paths are relative.
     */
    @CACHE(duration = 300)
    @POST("/api/splash_screen/get/")
    Observable<ResultBean<SplashMeta>> getSplash();

    /**
     * Form-encoded: marquee_id goes in the request body, which is sent to whatever URL the caller
     * passes.
     */
    @CACHE(duration = 180)
    @FormUrlEncoded
    @POST
    Observable<ResultBean<ListBean<String>>> getKeyboardHallScroll(@Url String url, @Field("marquee_id") int marqueeId);

    @CACHE(duration = 360)
    @FormUrlEncoded
    @POST
    Observable<ResultBean<WebHallMeta>> getKeyboardWebHall(@Url String url, @Field("uuid") String uuid, @Field("install_pkg") String pkgName);

    /**
     * All five identifiers are strings in the form body; the interceptor still adds its common
     * parameters to the URL.
     */
    @CACHE(false)
    @FormUrlEncoded
    @POST
    Observable<ResultBean<UpdateInfo<UpdateMeta>>> getUpdateInfo(@Url String url,
                                                                 @Field("appkey") String appKey,
                                                                 @Field("subkey") String subKey,
                                                                 @Field("cur_vercode") String curVercode,
                                                                 @Field("uuid") String uuid,
                                                                 @Field("imei") String imei);

    @POST("api/app/relate/")
    Observable<ResultBean<ListBean<AppMeta>>> getRelateList(
            @Query("app_id") long app_id,
            @Query("number") int number,
            @Query("page") int page);

    @POST("api/recommend/download/")
    Observable<ResultBean<ListBean<AppMeta>>> getOneKeyDownload(
            @Query("number") int number,
            @Query("page") int page);


    /**
     * Takes no arguments; the interceptor's common parameters are the only request data.
     */
    @POST("api/statistics_test/a_b_test/")
    Observable<ResultBean<ABMeta>> getAbTestConfig();

    /**
     * Returns an untyped ResultBean. The timestamp field is an int in the body, separate from the
     * interceptor's timestamp query parameter.
     */
    @CACHE(false)
    @FormUrlEncoded
    @POST("api/personas/upload/")
    Observable<ResultBean> reportUserInstalled(@Field("uuid") String uuid,
                                               @Field("timestamp") int timestamp,
                                               @Field("version") String version,
                                               @Field("properties") String properties);
}
