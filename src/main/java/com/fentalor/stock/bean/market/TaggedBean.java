/*
 * Base for market page beans: a mutable string tag plus isTitleBar, false here and overridden to
 * true by MarketTab.
 */
package com.fentalor.stock.bean.market;

/**
 * 行情页bean带Tag标记
 */
public abstract class TaggedBean {
    private String mTag;

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public boolean isTitleBar() {
        return false;
    }
}
