/*
 * Keeps the remembered login accounts as one list of User records in shared preferences under a
 * single key, reached through a lazily created singleton. Saving reads the whole list, drops an
 * entry that matches the incoming user by openid or by appid plus account, optionally appends the
 * user, and writes the whole list back. As a result, the most recent save sits at the end. getUser
 * reads that order back and prefers the newest entry whose appid matches the pay app id.
 */
package com.lorrelix.pay.sdk.publish.common;

import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.util.List;

public class AccountManager {

    private static AccountManager mInstance;

    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    /**
     * 检查token是否有效, 无效时更新本地
     */
    public boolean isInvalidToken(int errorCode, User user) {
        // Error codes 504, 503 and 507 count as an expired token. For those, the stored entry for
        // this user is removed without being added back, and true is returned.
        boolean isExpire = errorCode == 504 ||
                errorCode == 503 ||
                errorCode == 507;
        if (isExpire) {
            saveUser(user, false);
        }
        return isExpire;
    }

    public void saveUser(User user) {
        saveUser(user, true);
    }

    /**
     * isChecked false only removes a matching entry, while true replaces it with the given user.
     * The loop breaks after the first removal, so just one stored entry is removed per call.
     * user.openid must be non-null because equals is called on it.
     */
    private void saveUser(User user, boolean isChecked) {
        List<User> userList = SharedPreferencesUtil.getListData("pref_user_list_key", User.class);

        int size = userList.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                User u = userList.get(i);
                if (user.openid.equals(u.openid)) {
                    userList.remove(i);
                    break;
                }
                if (TextUtils.equals(user.getAppid(), u.getAppid()) && TextUtils.equals(user.account, u.account)){
                    userList.remove(i);
                    break;
                }
            }
            // Appending puts the saved user last, which is the order getUser scans from.
            if (isChecked){
                userList.add(user);
            }
        } else if (isChecked) {
            userList.add(user);
        }
        SharedPreferencesUtil.putListData("pref_user_list_key", userList);
    }

    public User getUser() {
        List<User> users = getUserList();
        int size = users.size();
        if (size == 0) return null;
        else if (size == 1) {
            return users.get(0);
        }
        //优先返回同 appid 的
        for (int i = size - 1; i >= 0; i--) {
            User user = users.get(i);
            if (TextUtils.equals(user.getAppid(), PaySdk.getPayAppId())) {
                return user;
            }
        }
        return users.get(size - 1);
    }

    public List<User> getUserList() {
        // Callers call size() on the result directly, so an empty list rather than null is
        // expected when nothing is stored.
        return SharedPreferencesUtil.getListData("pref_user_list_key", User.class);
    }
}
