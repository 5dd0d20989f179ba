package com.abc.def.ghi;

import com.lorrelix.pay.sdk.library.modle.UserBean;

/**
 * Login result: code 0 with a user on success, otherwise a null user with the error code and message.
 */
public interface BadamUserListener {
    void onUserResult(UserBean user, int code, String msg);
}
