/*
 * Adapts Retrofit's callback for calls whose reply is wrapped in ServerResponse, sorting each
 * reply into one of three hooks. onResponse sends a rejected HTTP status or an empty body to error
 * as a network error, sends a body whose success() is false to error with the server's result code
 * and message, and passes anything else to success with the unwrapped data. onFailure logs the
 * throwable under the API name and hands it to failure. Both Retrofit entry points are final, so
 * subclasses change behaviour only by overriding success, error or failure.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;
import android.text.TextUtils;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<ServerResponse<T>> {
    /**
     * May be null, as in the crash report callback; business-error toasts are then skipped and
     * getString returns the bare key.
     */
    private Context mContext;
    /**
     * Logged at construction and used to tag the failure log line.
     */
    private String apiName;

    public ApiCallback(Context context, String name) {
        apiName = name;
        Logger.debug(name);
        this.mContext = context;
    }

    @Override
    public final void onResponse(Call<ServerResponse<T>> call, Response<ServerResponse<T>> response) {
        // A status below 200 or above 300 is treated as a transport problem, so error gets the
        // HTTP code and reason phrase with isNetError true.
        if (response.code() < 200 || response.code() > 300) {
            error(call, response.code(), response.message(), true);
        } else if (response.body() == null) {
            error(call, response.code(), response.message(), true);
        } else if (!response.body().success()) {
            // Here errorCode is the body's result field, not the HTTP status, and isNetError is
            // false so the switch below picks the text.
            error(call, response.body().result, response.body().message, false);
        } else {
            success(response.body().data);
        }
    }

    @Override
    public final void onFailure(Call<ServerResponse<T>> call, Throwable t) {
        Logger.error("%s exeception: %s", apiName, t.getMessage());
        failure(call, t);
    }

    /**
     * Does nothing by default, so a subclass that does not override it drops the data.
     */
    public void success(T body) {
    }

    // Maps server result codes to localized messages
    protected void error(Call<ServerResponse<T>> call, int errorCode, String message, boolean isNetError) {
        // Network errors are shown as raw "net error:code, message" text; only business errors go
        // through the code table below.
        if (isNetError) {
            String errorMsg = "net error:" + errorCode + ", " + message;
            if (Logger.isShowErrorToast()) {
                ToastUtil.showLongToast(mContext, errorMsg);
            }
        } else {

            // Stays empty for any code the switch does not list, such as 6 or 600, which makes the
            // toast fall back to the server's own message.
            String errorMsg = "";
            switch (errorCode) {
                case 1:
                    errorMsg = getString(Rm.string.null_error);
                    break;

                case 2:
                    errorMsg = getString(Rm.string.parameter_error);
                    break;

                case 3:
                    errorMsg = getString(Rm.string.service_error);
                    break;

                case 4:
                    errorMsg = getString(Rm.string.database_error);
                    break;

                case 500:
                    errorMsg = getString(Rm.string.account_is_exit);
                    break;

                case 501:
                    errorMsg = getString(Rm.string.add_account_failed);
                    break;

                case 502:
                    errorMsg = getString(Rm.string.account_not_found);
                    break;

                case 503:
                    errorMsg = getString(Rm.string.can_not_found_game_account);
                    break;

                case 504:
                    errorMsg = getString(Rm.string.not_login);
                    break;

                case 506:
                    errorMsg = getString(Rm.string.wpd_error);
                    break;

                case 507:
                    errorMsg = getString(Rm.string.token_not_true);
                    break;

                case 508:
                    errorMsg = getString(Rm.string.phone_is_bound);
                    break;

                case 509:
                    errorMsg = getString(Rm.string.please_unbound_phone);
                    break;

                case 510:
                    errorMsg = getString(Rm.string.phone_illegal);
                    break;

                case 511:
                    errorMsg = getString(Rm.string.sms_code_error);
                    break;

                case 512:
                    errorMsg = getString(Rm.string.sms_code_send_failed);
                    break;

                case 505:
                    errorMsg = getString(Rm.string.not_set_pwd);
                    break;

                case 513:
                    errorMsg = getString(Rm.string.account_exception);
                    break;

                case 514:
                    errorMsg = getString(Rm.string.file_too_big);
                    break;

                case 515:
                    errorMsg = getString(Rm.string.uuid_can_not_null);
                    break;
            }

            // A listed code always yields non-empty text because getString falls back to the key,
            // so only unlisted codes reach the server-message branch.
            if (mContext != null) {
                if (TextUtils.isEmpty(errorMsg)) {
                    if (!TextUtils.isEmpty(message) && Logger.isShowErrorToast()) {
                        ToastUtil.showLongToast(mContext, message);
                    }
                } else {
                    if (Logger.isShowErrorToast()) {
                        ToastUtil.showLongToast(mContext, errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Default reaction to a transport failure: toast the exception message only when a context is
     * held, toasts are enabled and the message is non-empty.
     */
    protected void failure(Call<ServerResponse<T>> call, Throwable t) {
        if (mContext != null) {
            if (Logger.isShowErrorToast() && t != null) {
                if (!TextUtils.isEmpty(t.getMessage())) {
                    ToastUtil.showLongToast(mContext, t.getMessage());
                }
            }
        }
    }

    /**
     * Resolves a resource key to localized text through Res; returns the key itself when there is
     * no context or the lookup gives an id of 0 or less.
     */
    private String getString(String key) {
        String content = key;
        if (mContext != null) {
            int id = Res.getInstance(mContext.getApplicationContext()).getString(key);
            if (id > 0) {
                content = mContext.getString(id);
            }
        }
        return content;
    }

}
