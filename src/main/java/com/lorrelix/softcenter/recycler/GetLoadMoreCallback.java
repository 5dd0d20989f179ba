/*
 * Exposes an adapter's LoadMoreCallback so page loaders can report results.
 */
package com.lorrelix.softcenter.recycler;

public interface GetLoadMoreCallback  {
    LoadMoreCallback getCallback();
}
