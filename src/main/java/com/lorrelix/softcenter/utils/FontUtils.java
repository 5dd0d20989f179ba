/*
 * Loads one typeface from the app's assets a single time and applies it to text views; init must
 * run before setupFont has any effect, and a failed load leaves views on their default font.
 */
package com.lorrelix.softcenter.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
    private static Typeface sFont = null;

    public static void init(Context context) {
        try {
            if (sFont == null) {
                sFont = Typeface.createFromAsset(context.getAssets(), "fonts/ALKATIP_Basma_Tom.TTF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Typeface getFont() {
        return sFont;
    }

    public static void setupFont(TextView textView){
        Typeface font = FontUtils.getFont();
        if(font != null){
            textView.setTypeface(font);
        }
    }
}
