package com.lorrelix.softcenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The store's reply envelope: result (0 OK), data and, on failure, a message to show.
 */
public class ResultBean<T> extends Response {
    @SerializedName("data")
    T mData;
    @SerializedName("message")
    String mMessage;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
