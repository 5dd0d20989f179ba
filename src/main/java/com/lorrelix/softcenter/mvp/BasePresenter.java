package com.lorrelix.softcenter.mvp;

/**
 * Interface defining the methods that each presenter should implement.
 */
public interface BasePresenter {

    /**
     * Notifies the presenter to load the required data
     */
    void subscribe();

    /**
     * Notifies the presenter to free up any resources
     */
    void unSubscribe();

}
