/*
 * Serializable snapshot of a User. Each field is copied once in the constructor, appid through
 * getAppid() and the rest directly, so later reassignments on the User are not reflected.
 */
package com.lorrelix.pay.sdk.library.modle;

import java.io.Serializable;

/**
 * The logged-in user as the SDK hands it to the app.
 */
public class UserBean implements Serializable {
    public String openid;
    public String token;
    public String appid;
    public String avatar;
    public String account;
    public String nickname;
    public boolean isBind;

    public UserBean(User user) {
        this.openid = user.openid;
        this.token = user.token;
        this.appid = user.getAppid();
        this.avatar = user.avatar;
        this.account = user.account;
        this.nickname = user.nickName;
        this.isBind = user.isBind;
    }
}
