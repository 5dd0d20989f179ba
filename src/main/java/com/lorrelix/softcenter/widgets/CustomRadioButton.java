/*
 * A radio button that gives itself to FontUtils.setupFont at the end of each constructor, after
 * the superclass constructor has run.
 */
package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.lorrelix.softcenter.utils.FontUtils;

public class CustomRadioButton extends AppCompatRadioButton {
    public CustomRadioButton(Context context) {
        super(context);
        // Each constructor makes the call itself because none of them delegates to another, so
        // removing one would skip that path.
        FontUtils.setupFont(this);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setupFont(this);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtils.setupFont(this);
    }
}
