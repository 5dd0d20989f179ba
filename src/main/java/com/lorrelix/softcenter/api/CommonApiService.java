/*
 * Declares four list queries on one endpoint, each taking topic, offset and limit and returning an
 * RxJava Observable of ItemsMeta wrapped in ResultBean; the CACHE annotations are read by
 * RetrofitCacheProxy to decide how long a saved response may be reused.
 */
package com.lorrelix.softcenter.api;

import com.lorrelix.softcenter.bean.ItemsMeta;
import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.GameHallGuideMeta;
import com.lorrelix.softcenter.bean.meta.IconMeta;
import com.lorrelix.softcenter.bean.meta.ImeSettingSplashMeta;
import com.lorrelix.softcenter.bean.meta.KeyboardSpreadMeta;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface CommonApiService {
    String BASE_URL = "https://api.service.example/";

    /**
     * RetrofitCacheProxy multiplies duration by 60 000 ms, so 300 lets a stored response be reused
     * for five hours.
     */
    @GET("api/list/get/")
    @CACHE(duration = 300)
    Observable<ResultBean<ItemsMeta<IconMeta>>> getKeyboardIconConfig(@Query("topic") String topic,
                                                                      @Query("offset") int offset,
                                                                      @Query("limit") int limit);

    @GET("api/list/get/")
    @CACHE(duration = 360)
    Observable<ResultBean<ItemsMeta<KeyboardSpreadMeta>>> getKeyboardIconPopupConfig(
            @Query("topic") String topic,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * CACHE(false) makes the proxy use duration -1, so through RetrofitCacheProxy this call always
     * goes to the network and its result is never stored.
     */
    @GET("api/list/get/")
    @CACHE(false)
    Observable<ResultBean<ItemsMeta<GameHallGuideMeta>>> getGameHallGuideConfig(
            @Query("topic") String topic,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Sixty minutes, the shortest reuse window of the four queries.
     */
    @GET("api/list/get/")
    @CACHE(duration = 60)
    Observable<ResultBean<ItemsMeta<ImeSettingSplashMeta>>> getImeSettingSplash(
            @Query("topic") String topic,
            @Query("offset") int offset,
            @Query("limit") int limit);
}
