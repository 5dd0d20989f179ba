/*
 * A text view that runs FontUtils.setupFont on itself after the superclass constructor, in each of
 * its three constructors.
 */
package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lorrelix.softcenter.utils.FontUtils;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        // The call sits after super(...) in every constructor, so it sees a view whose superclass
        // setup has already run.
        FontUtils.setupFont(this);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setupFont(this);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtils.setupFont(this);
    }
}
