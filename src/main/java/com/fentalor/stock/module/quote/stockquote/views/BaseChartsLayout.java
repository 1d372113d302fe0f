package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * Base of the quote chart containers (time-sharing and K-line): the stock and quote they show and
 * the callback that reports the crosshair.
 */
public abstract class BaseChartsLayout extends FrameLayout {
    /**
     * Crosshair moves on the charts. A null node means the crosshair was released. The landscape
     * page reads the colour of the node, the portrait page its index.
     */
    public interface CrossCallBack {
        default void onTimeSharingCross(TimeSharingCrossNode node, int color) {
        }

        default void onKlineCross(KLinePoint point, int color) {
        }

        default void onTimeShareMoved(TimeSharingCrossNode node, int index) {
        }

        default void onKlineMoved(KLinePoint node, int index) {
        }
    }

    protected Stock stock;
    protected QuoteInfo quoteInfo;
    protected CrossCallBack crossCallBack;

    public BaseChartsLayout(Context context) {
        this(context, null);
    }

    public BaseChartsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChartsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCrossCallBack(CrossCallBack crossCallBack) {
        this.crossCallBack = crossCallBack;
    }

    public void attachStock(Stock stock) {
        this.stock = stock;
    }

    public void setQuoteInfo(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
    }

    protected void notifyTimeSharingCross(TimeSharingCrossNode node, int index, int color) {
        if (crossCallBack != null) {
            crossCallBack.onTimeSharingCross(node, color);
            crossCallBack.onTimeShareMoved(node, index);
        }
    }

    protected void notifyKlineCross(KLinePoint point, int index, int color) {
        if (crossCallBack != null) {
            crossCallBack.onKlineCross(point, color);
            crossCallBack.onKlineMoved(point, index);
        }
    }
}
