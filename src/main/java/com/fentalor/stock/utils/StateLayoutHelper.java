/*
 * Wraps a StateLayout that may be null. showContent, showEmpty, showError and showLoading each
 * call the matching StateLayout show method, and the ...View forms forward to them. Every call
 * does nothing when the helper was created with null, so screens can call it whether or not a
 * layout exists.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.state.StateLayout;

/** Switches a StateLayout between its states under the names the screens use. */
public final class StateLayoutHelper {
    private final StateLayout stateLayout;

    private StateLayoutHelper(StateLayout stateLayout) {
        this.stateLayout = stateLayout;
    }

    public static StateLayoutHelper create(StateLayout stateLayout) {
        return new StateLayoutHelper(stateLayout);
    }

    public void showContent() {
        if (stateLayout != null) {
            stateLayout.showSuccessView();
        }
    }

    public void showSuccessView() {
        showContent();
    }

    public void showEmpty() {
        if (stateLayout != null) {
            stateLayout.showEmptyView();
        }
    }

    public void showEmptyView() {
        showEmpty();
    }

    public void showError() {
        if (stateLayout != null) {
            stateLayout.showErrorView();
        }
    }

    public void showErrorView() {
        showError();
    }

    public void showLoading() {
        if (stateLayout != null) {
            stateLayout.showLoadingView();
        }
    }

    public void showLoadingView() {
        showLoading();
    }

    /** The error state with the network message. */
    public void showNoNetwork() {
        if (stateLayout != null) {
            // Uses StateLayout's timeout view, since it has no separate network view.
            stateLayout.showTimeoutView();
        }
    }
}
