/*
 * Loads the gift list for one app id and claims single gift codes for the view. Network calls run
 * on the io scheduler and results are delivered on the Android main thread. The constructor binds
 * itself to the view and caches the app id and ApiService, so the view must already know its app
 * id. subscribe and getGiftBag each keep their own Subscription, and unSubscribe releases both.
 */
package com.lorrelix.softcenter.ui.gift;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.bean.meta.GiftBagMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.SortedMap;
import java.util.TreeMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GiftBagPresenter implements GiftBagContract.Presenter {
    private GiftBagContract.View mView;
    private Subscription mSubscription;
    private Subscription mGiftSubscription;
    private int mAppId;
    private ApiService mApiService;

    public GiftBagPresenter(GiftBagContract.View view) {
        this.mView = view;
        view.setPresenter(this);
        mAppId = mView.getAppId();
        mApiService = ApiManager.getApiService(view.getContext());
    }

    @Override
    public void subscribe() {

        // Starts a load only when BusinessUtil.isRelease accepts the current subscription. Errors
        // are only printed, so the view is never told about them.
        if (BusinessUtil.isRelease(mSubscription)) {
            mSubscription =
                    mApiService.getGiftBagInfo(mAppId)
                            .subscribeOn(Schedulers.io())
                            .map(BusinessUtil.result2List(GiftBagMeta.class))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(metas -> mView.onLoadResult(metas), Throwable::printStackTrace);
        }
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSubscription);
        BusinessUtil.release(mGiftSubscription);
    }

    @Override
    public void getGiftBag(GiftBagMeta meta, String openid, String token) {
        String uuid = AppUtils.getUUID(mView.getContext());
        // A TreeMap keeps the keys sorted, so the parameters reach Utils.sign in a fixed order:
        // appid, giftid, openid, token, uuid. The openid and token values may be null.
        SortedMap<String, String> buffer = new TreeMap<>();
        buffer.put("appid", mAppId + "");
        buffer.put("giftid", meta.getGiftId() + "");
        buffer.put("uuid", uuid);
        buffer.put("openid", openid);
        buffer.put("token", token);
        String sign = Utils.sign(buffer, "YOUR_SIGN_KEY");
        // Each request overwrites mGiftSubscription, so unSubscribe releases whichever request was
        // started last. Success passes the raw ResultBean to the view, which checks its result
        // code itself.
        mGiftSubscription = mApiService.getGiftBag(mAppId, meta.getGiftId(),
                uuid, sign, openid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(m -> mView.onGiftGetSucceed(m),
                        e -> mView.onGiftGetFailed(e));
    }


}
