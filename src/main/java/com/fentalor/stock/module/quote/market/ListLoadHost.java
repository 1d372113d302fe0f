package com.fentalor.stock.module.quote.market;

/**
 * A screen hosting list pages that load on their own: a page tells it when a load ends, so the
 * host can stop its refresh spinner.
 */
public interface ListLoadHost {

    void onLoadComplete();

    void onLoadError();

    default void finishRefresh() {
        onLoadComplete();
    }

    default void finishLoading() {
        onLoadComplete();
    }

    default void showLoadSucceeded() {
        onLoadComplete();
    }

    default void showLoadFailed() {
        onLoadError();
    }
}
