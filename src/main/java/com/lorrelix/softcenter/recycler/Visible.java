package com.lorrelix.softcenter.recycler;

/**
 * An item a {@link BaseRecyclerAdapter} can show. A positive type is the layout id of its row; 0 lets the
 * factory decide.
 */
public interface Visible {

    int getType();

    void setType(int type);
}
