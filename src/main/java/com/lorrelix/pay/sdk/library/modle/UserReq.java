/*
 * Request body that Gson serializes with the keys given by @SerializedName. Every constructor
 * except the copy constructor chains to the no-arg one, which fills lang and area from InnerConsts
 * plus a channel and device id; the other constructors then add device data from a Context or
 * identity fields from a User.
 */
package com.lorrelix.pay.sdk.library.modle;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;

import java.io.Serializable;

/** 请求实体基类
 */
public class UserReq implements Serializable {
    /**
     * Only openid is taken from user; appid and token stay empty, unlike UserReq(User).
     */
    public UserReq(User user, Context context) {
        this(context);
        if (user != null) {
            this.openid = user.openid;
        }
    }

    public UserReq(User user) {

        this();
        if (user != null) {
            this.appid = user.getAppid();
            this.openid = user.openid;
            this.token = user.token;
        }
    }


    /**
     * Replaces the uuid and channel set by this() with values looked up through the given context;
     * the "empty" fallback is not reapplied here.
     */
    public UserReq(Context context) {

        this();
        uuid = DeviceInfoUtil.getDeviceId(context);
        channel = InnerConsts.getChannel(context);
    }


    public UserReq() {
        lang = InnerConsts.LANG;
        area = InnerConsts.AREA;
        channel = InnerConsts.getChannel(null);
        // With a null context DeviceInfoUtil returns whatever id it cached earlier in the process,
        // which is the empty string if no call with a context has run yet, hence the fallback
        // below.
        uuid = DeviceInfoUtil.getDeviceId(null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = "empty";
        }
    }


    @SerializedName("appid")
    public String appid = "";

    /**
     * 设备号。获取这个东西的时候出问题应当是没有获得权限
     * <!--获取设备信息权限-->
     * <uses-permission android:name="android.permission.READ_PHONE_STATE" />
     */
    @SerializedName("uuid")
    public String uuid = "";

    @SerializedName("channel")
    public String channel = "";

    @SerializedName("lang")
    public Integer lang = 1;

    @SerializedName("area")
    public Integer area = 1;

    @SerializedName("account")
    public String account = "";

    /**
     * 验证码
     */
    @SerializedName("code")
    public Integer code = 1;

    /**
     * 密码
     */
    @SerializedName("password")
    public String password = "";

    /**
     * openid是针对不同平台的而设计的登录策略标记。
     */
    @SerializedName("openid")
    public String openid = "";

    @SerializedName("token")
    public String token = "";

    @SerializedName("mobile")
    public String mobile = "";

    @SerializedName("msg")
    public String msg = "";

    @SerializedName("roleid")
    public String roleid = "";

    @SerializedName("name")
    public String name = "";

    @SerializedName("level")
    public Integer level = 1;

    @SerializedName("app_area")
    public String appArea = "";

    @SerializedName("to_appid")
    public String toAppId = "";


    /**
     * Copies all seventeen fields one by one; the values are Strings and Integers, which are
     * immutable, so sharing them does not tie this object to src. src must not be null.
     */
    public UserReq(UserReq src) {
        this.appid = src.appid;
        this.uuid = src.uuid;
        this.channel = src.channel;
        this.lang = src.lang;
        this.area = src.area;
        this.openid = src.openid;
        this.token = src.token;
        this.account = src.account;
        this.mobile = src.mobile;
        this.code = src.code;
        this.password = src.password;
        this.msg = src.msg;
        this.roleid = src.roleid;
        this.name = src.name;
        this.level = src.level;
        this.appArea = src.appArea;
        this.toAppId = src.toAppId;
    }
}
