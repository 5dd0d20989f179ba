package com.lorrelix.softcenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the store's submit calls: result 0 is success, -1 a failure that is never cached.
 */
public class Response {
    @SerializedName("result")
    int mResult;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }
}
