package com.lorrelix.softcenter.mvp;

/**
 * Interface defining the methods that each view should implement.
 */
public interface BaseView<T> {

    /**
     * Receives the presenter that this view is paired with.
     */
    void setPresenter(T presenter);
}
