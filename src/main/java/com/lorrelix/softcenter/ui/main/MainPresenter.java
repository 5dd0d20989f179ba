package com.lorrelix.softcenter.ui.main;

/**
 * The main screen's presenter: the screen loads nothing itself, its pages do.
 */
public class MainPresenter implements MainContract.Presenter {

    public MainPresenter(MainContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }
}
