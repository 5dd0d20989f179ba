/*
 * Gson maps the JSON "list" field onto a list of AccountEntry records.
 */
package com.lorrelix.pay.sdk.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserList implements Serializable {
    @SerializedName("list")
    public List<AccountEntry> list;
}
