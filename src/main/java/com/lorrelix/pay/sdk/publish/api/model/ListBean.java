/*
 * Generic Gson wrapper whose items come from the JSON "list" array.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListBean<T> implements Serializable {
    @SerializedName("list")
    public List<T> mList;
}
