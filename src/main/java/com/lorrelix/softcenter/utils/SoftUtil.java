/*
 * View and text helpers. One widens the tabs of a PagerSlidingTabStrip so every tab gets the same
 * width, and others format dates or set visibility on groups of views or on whole subtrees. isIme
 * reports whether the app runs under a package name other than one fixed value, which BusinessUtil
 * uses to pick an activity class.
 */
package com.lorrelix.softcenter.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.softcenter.base.BaseApp;

public class SoftUtil {


    /**
     * Gives every tab TextView the same width: the larger of the screen width divided by count and
     * the widest tab name, measured with the tab text size and typeface. For example, a 1080 px
     * screen with 4 tabs gives 270 px, but if one name measures 300 px, every tab becomes 300 px.
     * count must be positive.
     */
    public static void shakeoutTabWidth(Context context, Typeface typeface,
                                        PagerSlidingTabStrip tabs, int count, String[] tabNames) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            int width = wm.getDefaultDisplay().getWidth();
            float child = width * 1.0f / count;
            Paint paint = new Paint();
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            paint.setTextSize(tabs.getTextSize());
            for (String tabName : tabNames) {
                Rect bounds = new Rect();
                paint.getTextBounds(tabName, 0, tabName.length(), bounds);
                child = Math.max(child, bounds.width());
            }
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View at = tabs.getChildAt(i);
                // Only the first LinearLayout child is adjusted: it is set to wrap_content and
                // centred, its TextView children get the computed width, and the break stops the
                // search.
                if (at instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) at;
                    ViewGroup.LayoutParams params = ll.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ll.setLayoutParams(params);
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    for (int j = 0; j < ll.getChildCount(); j++) {
                        View item = ll.getChildAt(j);
                        if (item instanceof TextView) {
                            TextView tv = (TextView) item;
                            params = tv.getLayoutParams();
                            params.width = (int) child;
                            tv.setLayoutParams(params);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds with Android's DateFormat pattern syntax, using the default time
     * zone and locale.
     */
    public static String formatterDate(String pattern, long time) {
        return (String) DateFormat.format(pattern, time);
    }

    public static void invisibleView(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void goneView(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void visibleView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recursively makes view and every descendant VISIBLE, depth first.
     */
    public static void visiableAllChild(View view) {
        view.setVisibility(View.VISIBLE);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visiableAllChild(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * True whenever the running package name differs from one fixed package name.
     */
    public static boolean isIme() {
        return !BaseApp.sContext.getPackageName().equals("com.bzia.idpaimn.cent");
    }
}
