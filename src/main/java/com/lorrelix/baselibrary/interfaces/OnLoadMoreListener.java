/*
 * Single callback taking a reLoad flag whose meaning is left to implementers.
 */
package com.lorrelix.baselibrary.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore(boolean reLoad);
}
