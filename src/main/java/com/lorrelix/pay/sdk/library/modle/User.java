/*
 * Holds a user profile that Gson maps from server JSON by the @SerializedName keys, and implements
 * Serializable so it can be written as a whole object. Because a no-arg constructor exists, Gson
 * runs the field initializers, so string keys missing from the JSON read as empty strings rather
 * than null.
 */
package com.lorrelix.pay.sdk.library.modle;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息（服务器返回）
 *
 */
public class User implements Serializable {
    @SerializedName("appid")
    private String appid = "";
    @SerializedName("token")
    public String token = "";
    @SerializedName("openid")
    public String openid = "";

    @SerializedName("account")
    public String account = "";
    @SerializedName("display_name")
    private String displayName = "";
    @SerializedName("nickname")
    public String nickName = "";

    @SerializedName("avatar")
    public String avatar = "";


    /**
     * Builds a session user from an existing profile: appid, token and openid come from the
     * arguments, while avatar, nickname, bcoin, displayName, sex and born are copied from from,
     * which must not be null. account, isBind and checked keep their defaults, so getDisplayName
     * on the result returns nickName.
     */
    public User(User from, String appid, String token, String userid) {
        this.appid = appid;
        this.token = token;
        this.openid = userid;
        this.avatar = from.avatar;
        this.nickName = from.nickName;
        this.bcoin = from.bcoin;
        this.setDisplayName(from.displayName);
        this.sex = from.sex;
        this.born = from.born;
    }


    @SerializedName("is_bind")
    public boolean isBind;

    @SerializedName("bcoin")
    private int bcoin = 0;

    private boolean checked;

    @SerializedName("sex")
    public int sex;

    @SerializedName("born")
    public String born;

    public void setAppid(String mAppid) {
        this.appid = mAppid;
    }

    public String getAppid() {
        return appid;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Does not read the displayName field: returns account when it is non-empty, otherwise
     * nickName, which may itself be empty.
     */
    public String getDisplayName() {
        // 对于谷歌登元素，显示account字段，
        if (TextUtils.isEmpty(this.account)) {
            return this.nickName;
        }
        return this.account;
    }


    @Override
    public String toString() {

        return "appid:" + appid + "," +
                "token:" + token + "," +
                "openid:" + openid + "," +
                "account:" + account + "," +
                "displayName:" + displayName + "," +
                "nickName:" + nickName + "," +
                "avatar:" + avatar + "," +
                "bcoin:" + bcoin + "," +
                "checked:" + checked + "," +
                "sex:" + sex + "," +
                "born:" + born;
    }

    public User() {
    }
}
