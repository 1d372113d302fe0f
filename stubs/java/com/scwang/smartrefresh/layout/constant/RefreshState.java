/* Stand-in for SmartRefreshLayout 1.x (not served): the states of a refresh layout. */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None(false),
    PullDownToRefresh(false), ReleaseToRefresh(false), Refreshing(true), RefreshFinish(false),
    PullUpToLoad(false), ReleaseToLoad(false), Loading(true), LoadFinish(false);

    /** The header or footer is held open (refreshing or loading). */
    public final boolean isOpening;

    RefreshState(boolean isOpening) {
        this.isOpening = isOpening;
    }
}
