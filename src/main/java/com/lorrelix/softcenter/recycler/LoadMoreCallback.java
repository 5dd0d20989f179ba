/*
 * Outcomes a page loader reports back to the load-more footer.
 */
package com.lorrelix.softcenter.recycler;

public interface LoadMoreCallback extends ResetCallback {

    void finish();

    void noData();

    void error(Throwable e);

}
