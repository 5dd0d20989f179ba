/*
 * Asked for a page number; returning false abandons that request.
 */
package com.lorrelix.softcenter.recycler;

public interface LoadMoreListener {
    boolean onLoadMore(int page);
}
