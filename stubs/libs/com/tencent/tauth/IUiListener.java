/* Stand-in for the QQ SDK (not served by any registry): only what the app calls; the share goes to the QQ app by an Intent. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
