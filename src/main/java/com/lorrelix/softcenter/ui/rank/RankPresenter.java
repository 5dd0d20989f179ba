/*
 * Only hands itself to the view in its constructor; subscribe and unSubscribe do nothing.
 */
package com.lorrelix.softcenter.ui.rank;

public class RankPresenter implements RankContract.Presenter {

    public RankPresenter(RankContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }
}
