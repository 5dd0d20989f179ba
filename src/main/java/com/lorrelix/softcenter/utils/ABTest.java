package com.lorrelix.softcenter.utils;

import android.content.Context;

import com.lorrelix.baselibrary.utils.AppUtils;

/**
 * A/B bucket of this device: the same device always lands in the same group.
 */
public class ABTest {

    public static boolean isA(Context context) {
        return (AppUtils.getUUID(context).hashCode() & 1) == 0;
    }
}
