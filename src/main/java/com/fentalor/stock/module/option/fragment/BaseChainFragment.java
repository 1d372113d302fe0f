package com.fentalor.stock.module.option.fragment;

import androidx.viewbinding.ViewBinding;

import com.yx.basic.base.BaseBindFragment;

/**
 * Base of the option chain list pages: they watch the rows on screen, and scroll to the
 * underlying's price after a full load while shown.
 */
public abstract class BaseChainFragment<VB extends ViewBinding> extends BaseBindFragment<VB> {

    private boolean loading;

    /** Marks a full load under way; its answer may scroll to the price. */
    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected void showLoading(boolean loading) {
        setLoading(loading);
    }

    protected boolean isShowingPage() {
        return isShowing();
    }

    /** True once for the answer of a full load while the page shows. */
    protected boolean needsCenterScroll() {
        boolean scroll = loading && isShowingPage();
        loading = false;
        return scroll;
    }

    /** Watches rows first..last; delay (ms, null for none) puts off the first timed refresh. */
    protected void startWatch(int first, int last, Integer delay) {
        watchVisibleRange(first, last, delay);
    }

    protected void watchVisibleRange(int first, int last, Integer delay) {
    }

    /** The rows on screen changed: watch them now. */
    protected void onRangeChanged(int first, int last) {
        startWatch(first, last, null);
    }

    protected void onVisibleRangeChanged(int first, int last) {
        onRangeChanged(first, last);
    }
}
