/* Stand-in for the QQ SDK (not served by any registry): only what the app calls; the share goes to the QQ app by an Intent. */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
