package com.abc.def.ghi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Small helpers of the pay SDK.
 */
public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The string cut to at most maxLen characters. */
    public static String subString(String s, int maxLen) {
        if (s == null || s.length() <= maxLen) {
            return s;
        }
        return s.substring(0, maxLen);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The value; an empty one is refused when it is required, else given as "". */
    public static String required(String value, boolean required) {
        if (TextUtils.isEmpty(value)) {
            if (required) {
                throw new IllegalArgumentException("required value is empty");
            }
            return "";
        }
        return value;
    }
}
