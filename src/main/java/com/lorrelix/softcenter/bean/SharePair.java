package com.lorrelix.softcenter.bean;

import android.view.View;

/**
 * A view shared into the next screen's transition, with its transition name.
 */
public class SharePair {
    public String key;
    public View mView;

    public SharePair(String key, View view) {
        this.key = key;
        this.mView = view;
    }
}
