/*
 * Wraps the single "gift_code" string from a JSON response; the field is null when that key is
 * absent.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class GiftCodeMeta {
    @SerializedName("gift_code")
    public String mGiftCode;

    public String getGiftCode() {
        return mGiftCode;
    }

    public void setGiftCode(String giftCode) {
        mGiftCode = giftCode;
    }
}
