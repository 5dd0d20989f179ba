/*
 * A check box that hands itself to FontUtils.setupFont at the end of each of its three
 * constructors, after the superclass setup is done.
 */
package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.lorrelix.softcenter.utils.FontUtils;

public class CustomCheckBox extends AppCompatCheckBox {
    public CustomCheckBox(Context context) {
        super(context);
        // setupFont can only follow super(...), since Java requires the superclass constructor
        // call to come first.
        FontUtils.setupFont(this);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setupFont(this);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtils.setupFont(this);
    }
}
