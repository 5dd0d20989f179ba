/*
 * Adds to the base holder the page a row is shown on and an optional form, which subclasses read
 * to build a statistics position string. The form starts null until a creator calls setForm.
 */
package com.lorrelix.softcenter.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.statistics.enums.Forms;
import com.lorrelix.softcenter.statistics.enums.Pages;

public abstract class DownloadableViewHolder<T> extends BaseViewHolder<T> {

    /**
     * set once in the constructor and declared non-null, unlike mForm which may stay null
     */
    private Pages mPage;
    private Forms mForm;

    public DownloadableViewHolder(@NonNull Pages page, View itemView) {
        super(itemView);
        mPage = page;
        // null means no form suffix is added to the position string
        mForm = null;
    }

    @Override
    public SharePair getShareElement() {
        return null;
    }

    public Forms getForm() {
        return mForm;
    }

    public void setForm(@NonNull Forms form) {
        this.mForm = form;
    }

    @NonNull
    public Pages getPage() {
        return mPage;
    }

    @Override
    public abstract void setUpView(T t, int position, View lastContainer);
}
