package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.stockdetail.LinesLayout;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import app.lorrerel.QuoteTextHelper;

/** An index's or plate's market breadth: how many members rise, stay flat and fall. */
public class SimpleHandicapLayout extends LinesLayout {
    private Stock stock;
    private QuoteInfo quoteInfo;
    private BaseChartsLayout.CrossCallBack crossCallBack;
    private RefreshCallback refreshCallback;

    public SimpleHandicapLayout(Context context) {
        super(context);
    }

    public SimpleHandicapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachStock(Stock stock) {
        this.stock = stock;
    }

    public void setCrossCallBack(BaseChartsLayout.CrossCallBack crossCallBack) {
        this.crossCallBack = crossCallBack;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setSimpleHandicap(QuoteInfo info) {
        if (info == null || (stock != null && info.getStock() != null && !stock.equalsId(info.getStock()))) return;
        quoteInfo = info;
        setRows(str(R.string.handicap_rise), QuoteTextHelper.getRiseNumText(info),
                str(R.string.handicap_flat), QuoteTextHelper.getDrawNumText(info),
                str(R.string.handicap_fall), QuoteTextHelper.getFallNumText(info));
    }

    /** Shows the last quote again (after a pull to refresh). */
    public void refreshData() {
        if (quoteInfo != null) setSimpleHandicap(quoteInfo);
    }

    /** Lets go of the callbacks when the page pauses; a crosshair still shown is released. */
    public void dispose() {
        if (crossCallBack != null) crossCallBack.onTimeShareMoved(null, -1);
        if (refreshCallback != null) refreshCallback.onRefreshEnable(true);
    }
}
