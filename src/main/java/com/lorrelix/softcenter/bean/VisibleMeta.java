package com.lorrelix.softcenter.bean;

import com.lorrelix.softcenter.recycler.Visible;

/**
 * Base of every bean a list shows. The type is the row's layout id, 0 by default so the factory
 * picks the row by class; it is transient, so it is never read from or written to JSON.
 */
public class VisibleMeta implements Visible {
    private transient int mType;

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }
}
