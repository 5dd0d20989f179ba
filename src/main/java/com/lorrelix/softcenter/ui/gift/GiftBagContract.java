/*
 * Defines both sides of the gift screen. The presenter loads gifts and claims one with an openid
 * and token. The view supplies an app id and a Context, and receives the gift list, failures and
 * claim results.
 */
package com.lorrelix.softcenter.ui.gift;

import android.content.Context;

import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.GiftBagMeta;
import com.lorrelix.softcenter.bean.meta.GiftCodeMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

import java.util.List;

public class GiftBagContract {
    interface Presenter extends BasePresenter {
        void getGiftBag(GiftBagMeta meta, String openid, String token);
    }

    interface View extends BaseView<Presenter> {
        int getAppId();

        Context getContext();

        void onLoadResult(List<GiftBagMeta> metas);

        void onGiftGetFailed(Throwable throwable);

        void onGiftGetSucceed(ResultBean<GiftCodeMeta> resultBean);
    }
}
