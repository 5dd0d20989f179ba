/*
 * Builds and sends share requests to WeChat and QQ through their SDKs. A lazily created shared
 * instance holds the application context and both SDK handles, and it registers the WeChat app on
 * creation. Callers build a payload with getWXReq or a getQQReq overload, then pass it to shareWx
 * or shareQQ. Those send only when a network is available and the target app is installed;
 * otherwise they do nothing. QQ results go to a ShareListener, which reports success through
 * onFinished.
 */
package com.lorrelix.baselibrary.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorrelix.baselibrary.R;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;

import java.util.ArrayList;

public class TencentShare {
    private static final String TAG = "base_share_package";

    private Context mContext;
    private Tencent tencentApi;
    private IWXAPI wxApi;
    private static TencentShare inst;

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Later calls return the first instance and ignore their arguments, so the ids from the first
     * call stay in force.
     */
    public static TencentShare getInst(Activity context, String QQid, String Wxid) {
        if (inst == null) {
            inst = new TencentShare(context, QQid, Wxid);
        }
        return inst;
    }

    private TencentShare(Activity context, String QQid, String Wxid) {
        // Keeping only the application context lets the shared instance outlive the Activity
        // passed in.
        mContext = context.getApplicationContext();
        tencentApi = Tencent.createInstance(QQid, mContext);
        wxApi = WXAPIFactory.createWXAPI(mContext, Wxid, true);
        wxApi.registerApp(Wxid);
    }

    private boolean isNetworkOkContinue() {
        return AppUtils.isAvailable(mContext);
    }

    private boolean isWxOkToContinue() {
        return isNetworkOkContinue() && wxApi.isWXAppInstalled();
    }


    private boolean isQQOkToContinue() {
        // QQ is detected by its package name, while WeChat uses the SDK's own check.
        return isNetworkOkContinue() && AppUtils.isInstalled(mContext, "com.tencent.mobileqq");
    }

    /**
     * @param url 分享为链接时传此参数
     */
    public SendMessageToWX.Req getWXReq(boolean friendCircle,
                                        String title, String desc, byte[] bitmapBytes, String url, String picUrl) {
        SendMessageToWX.Req weixinReq = null;
        try {
            WXMediaMessage.IMediaObject localIMediaObject;
            // A non-empty url makes a webpage share; otherwise an emoji is sent from picUrl if
            // given, else from the raw bytes. bitmapBytes is used as the thumbnail in both cases.
            boolean isUrl = !TextUtils.isEmpty(url);
            if (isUrl) {
                localIMediaObject = new WXWebpageObject();
                ((WXWebpageObject) localIMediaObject).webpageUrl = url;
            } else {
                WXEmojiObject wxEmojiObject = new WXEmojiObject();
                if (!TextUtils.isEmpty(picUrl)) {
                    wxEmojiObject.setEmojiPath(picUrl);
                } else {
                    wxEmojiObject.setEmojiData(bitmapBytes);
                }
                localIMediaObject = wxEmojiObject;
            }
            WXMediaMessage localWXMediaMessage = new WXMediaMessage(localIMediaObject);
            localWXMediaMessage.title = title;
            localWXMediaMessage.description = desc;
            localWXMediaMessage.thumbData = bitmapBytes;

            weixinReq = new SendMessageToWX.Req();
            // Concatenation binds tighter than the conditional, so URL shares use the fixed
            // transaction "webpage" and others use the bare timestamp.
            weixinReq.transaction = isUrl ? "webpage" : "" + String.valueOf(System.currentTimeMillis());
            weixinReq.message = localWXMediaMessage;
            weixinReq.scene = SendMessageToWX.Req.WXSceneSession;
            // 朋友圈分享所需的最低微信版本
            if (friendCircle && wxApi.getWXAppSupportAPI() >= 553779201) {
                weixinReq.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

        } catch (Exception e) {
            e.printStackTrace();
            weixinReq = null;
        }
        return weixinReq;
    }

    public Bundle getQQReq(boolean friendCircle, String url, String picUrl, String title,
                           String desc) {
        Bundle localBundle = new Bundle();
        localBundle.putString("targetUrl", url);
        localBundle.putString("title", title);
        localBundle.putString("summary", desc);
        // The app name comes from this library's app_name string resource.
        String QQ_APP_NAME = mContext.getResources().getString(R.string.app_name);
        localBundle.putString("appName", QQ_APP_NAME);
        // For the Qzone path, imageUrl is stored as a one-element list; for the QQ path, it is a
        // single string, matching shareQQ's choice between shareToQzone and shareToQQ.
        if (friendCircle) {
            ArrayList<String> localArrayList = new ArrayList<>();
            localArrayList.add(picUrl);
            localBundle.putStringArrayList("imageUrl", localArrayList);
        } else {
            localBundle.putString("imageUrl", picUrl);
        }
        return localBundle;
    }

    /**
     * Payload for sharing a local image path with no link or text.
     */
    public Bundle getQQReq(String imageLocalUrl) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageLocalUrl);
        // 纯图片分享类型
        params.putInt("req_type", 5);
        return params;
    }

    public void shareWx(SendMessageToWX.Req data) {
        if (isWxOkToContinue()) {
            if (data != null) wxApi.sendReq(data);
        }
    }

    public void shareQQ(Activity activity, boolean friendCircle, Bundle data, ShareListener listener) {
        // A null listener is replaced by DEFAULT, which only logs.
        if (listener == null) listener = ShareListener.DEFAULT;
        if (isQQOkToContinue()) {
            if (!friendCircle)
                tencentApi.shareToQQ(activity, data, listener);
            else
                tencentApi.shareToQzone(activity, data, listener);
        }
    }

    /**
     * Adapts the SDK's IUiListener: completion calls onFinished, while errors and cancellations
     * are only logged, so subclasses implement just onFinished.
     */
    public abstract static class ShareListener implements IUiListener {

        /**
         * Shared fallback that shareQQ uses when no listener is supplied.
         */
        public static ShareListener DEFAULT = new ShareListener() {
            @Override
            public void onFinished() {
                LogManager.d(TAG, "share finish");
            }
        };


        @Override
        public void onComplete(Object o) {
            onFinished();
        }

        @Override
        public void onError(UiError uiError) {
            LogManager.d(TAG, "qq share error");
        }

        @Override
        public void onCancel() {
            LogManager.d(TAG, "qq share cancel");
        }

        public abstract void onFinished();
    }
}
