/*
 * A dialog built with a given theme that also implements IPager, naming its page for the
 * statistics. Subclasses must supply getPage.
 */
package com.lorrelix.softcenter.base;

import android.app.Dialog;
import android.content.Context;

import com.lorrelix.softcenter.statistics.IPager;
import com.lorrelix.softcenter.statistics.enums.Pages;

/**
 * A themed dialog that names its page for the statistics.
 */
public abstract class PagerDialog extends Dialog implements IPager {

    public PagerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public abstract Pages getPage();

    @Override
    public String getMeta() {
        // By default there is no extra meta; a subclass overrides this to add one.
        return null;
    }
}
