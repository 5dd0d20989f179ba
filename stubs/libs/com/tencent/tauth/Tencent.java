/* Stand-in for the QQ SDK (not served by any registry): only what the app calls; the share goes to the QQ app by an Intent. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The result would come back from QQ through onActivityResult, which nothing forwards; a failed hand-off is reported at once. */
public class Tencent {
    /** The QQ app's package. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", listener);
    }

    private void share(Activity activity, Bundle params, String target, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                    .putExtras(params).putExtra("appId", appId).putExtra("target", target);
            activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ can't take the share: " + e));
            }
        }
    }
}
