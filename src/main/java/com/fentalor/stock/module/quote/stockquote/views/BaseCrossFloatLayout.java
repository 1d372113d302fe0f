/*
 * Base for the floating crosshair panels. The constructor inflates the subclass's layout into this
 * frame. attachStock stores the stock and price base taken from a quote. Both setCross methods
 * record only the index, and subclasses override them to fill their views. getLayoutId runs inside
 * the super constructor, before subclass fields are initialised, so it must not depend on them.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * Floating panel that shows the values under the chart crosshair. Subclasses give the layout and
 * fill it from the node they receive.
 */
public abstract class BaseCrossFloatLayout extends FrameLayout {
    protected Stock mStock;
    protected int priceBase;
    /** True while the K-line shows a period longer than minutes. */
    protected boolean mIsNotMinK;
    /**
     * -1 until the first crosshair point arrives.
     */
    protected int crossIndex = -1;

    public BaseCrossFloatLayout(Context context) {
        this(context, null);
    }

    public BaseCrossFloatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCrossFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    protected abstract int getLayoutId();

    /**
     * A null quote keeps the previous stock and price base instead of clearing them.
     */
    public void attachStock(QuoteInfo quoteInfo) {
        if (quoteInfo != null) {
            mStock = quoteInfo.getStock();
            priceBase = quoteInfo.getPrice_base();
        }
    }

    public void setNotMinK(boolean notMinK) {
        mIsNotMinK = notMinK;
    }

    /**
     * An override that skips super leaves crossIndex at its old value.
     */
    public void setCrossKlineData(KLinePoint node, int index) {
        crossIndex = index;
    }

    public void setCrossTimeSharingData(TimeSharingCrossNode node, int index) {
        crossIndex = index;
    }
}
