package com.lorrelix.softcenter.recycler;

/**
 * Puts a paged list back on its first page.
 */
public interface ResetCallback {

    void resetPage();
}
