/*
 * Keeps the portrait quote page's views in one holder so the page code reaches them through a
 * single object. The constructor looks up five views once from the root. The stub fields and the
 * optional-section view fields start null and are only ever assigned from outside. Any reader of a
 * field must therefore be ready for null. Nothing here inflates a stub or tracks later changes to
 * the layout.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.view.View;
import android.view.ViewStub;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.AccountGuideView;
import com.fentalor.stock.module.quote.stockquote.port.CrossSuspendPortLayout;
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout;
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView;
import com.fentalor.stock.module.quote.stockquote.views.StallGuideView;
import com.fentalor.stock.module.quote.view.stockdetail.BrokerView;
import com.fentalor.stock.module.quote.view.stockdetail.GreyProgressView;
import com.fentalor.stock.module.quote.view.stockdetail.IpoProgressView;
import com.fentalor.stock.module.quote.view.stockdetail.StockCasView;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView;
import com.fentalor.stock.module.quote.view.stockdetail.StockDealView;
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraTipView;
import com.fentalor.stock.module.quote.view.stockdetail.StockPankouView;

/**
 * The portrait quote page's views. The always-present ones are looked up here (null on the
 * constituent page, which has no stock part); each optional section has a stub field and a view
 * field, filled by StockQuoteFragment as the stub is found or inflated.
 */
public class StockQuotePortViews {
    public StockChartView stockChartView;
    public StockPankouView stockPankouView;
    public ObservableScrollView nestedScrollView;
    public StallGuideView stallGuideView;
    public AccountGuideView accountGuideView;

    /**
     * Each stub pairs with the view field of the same section below; nothing in this class reads
     * or assigns the stubs.
     */
    public ViewStub crossStub, extraTipStub, ipoProgressStub, greyProgressStub, dealStub, brokerStub,
            deepStub, cashFlowStub, casStub, noPermissionStub, tickStub;
    public CrossSuspendPortLayout crossSuspendPortLayout;
    public StockExtraTipView stockExtraTipView;
    public IpoProgressView ipoProgressView;
    public GreyProgressView greyProgressView;
    public StockDealView stockDealView;
    public BrokerView brokerView;
    public DeepLayout deepLayout;
    public View cashFlowView;
    public StockCasView stockCasView;
    public View noPermissionView;

    /**
     * findViewById returns null for any id that is not under rootView, and the constructor does
     * not check, so each of these five fields can be null. The lookup runs only once, so views
     * added to rootView later are never picked up.
     */
    public StockQuotePortViews(View rootView) {
        stockChartView = rootView.findViewById(R.id.stock_chart_view);
        stockPankouView = rootView.findViewById(R.id.stock_pankou_view);
        nestedScrollView = rootView.findViewById(R.id.nested_scroll_view);
        stallGuideView = rootView.findViewById(R.id.arca_guide);
        accountGuideView = rootView.findViewById(R.id.v_account_guide);
    }

    /**
     * Returns the field exactly as it was looked up, which may be null.
     */
    public StockChartView getStockChartView() {
        return stockChartView;
    }
}
