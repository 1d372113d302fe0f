/*
 * Collects references to the views of one stock quote layout so other code can reach them through
 * a single object. Only the chart, pankou, scroll view and the two guide views are looked up,
 * under the given root view, when the holder is built. Every other field, including each ViewStub
 * placeholder, starts null, and nothing in this class assigns or inflates them, so callers both
 * set and null-check them.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.view.View
import android.view.ViewStub

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.optional.views.AccountGuideView
import com.fentalor.stock.module.quote.stockquote.port.CrossSuspendPortLayout
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView
import com.fentalor.stock.module.quote.stockquote.views.StallGuideView
import com.fentalor.stock.module.quote.view.stockdetail.BrokerView
import com.fentalor.stock.module.quote.view.stockdetail.GreyProgressView
import com.fentalor.stock.module.quote.view.stockdetail.IpoProgressView
import com.fentalor.stock.module.quote.view.stockdetail.StockCasView
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView
import com.fentalor.stock.module.quote.view.stockdetail.StockDealView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraTipView
import com.fentalor.stock.module.quote.view.stockdetail.StockPankouView

class PortLayoutHolder(private val rootView: View) {

    /**
     * Resolved once in the constructor into a non-null type, so the root layout must contain this
     * id; a null result from findViewById makes construction itself throw.
     */
    var stockChartView: StockChartView = rootView.findViewById(R.id.stock_chart_view)
    var stockPankouView: StockPankouView = rootView.findViewById(R.id.stock_pankou_view)
    var stockCasView: StockCasView? = null
    var bottomView: View? = null
    /**
     * Nullable, so a layout without this id still builds the holder and leaves the field null.
     */
    var nestedScrollView: ObservableScrollView? = rootView.findViewById(R.id.nested_scroll_view)
    var deepLayout: DeepLayout? = null

    var dealStub: ViewStub? = null
    var depthStub: ViewStub? = null
    var klineStub: ViewStub? = null
    var stallStub: ViewStub? = null
    var brokerStub: ViewStub? = null
    var greyProgressView: GreyProgressView? = null
    var extraStub: ViewStub? = null

    /**
     * Declared val, so unlike the non-null vars above it cannot be swapped out after construction.
     */
    val stallGuideView: StallGuideView = rootView.findViewById(R.id.arca_guide)
    val accountGuideView: AccountGuideView = rootView.findViewById(R.id.v_account_guide)

    var stockDealView: StockDealView? = null
    var brokerView: BrokerView? = null

    var moreStub: ViewStub? = null

    var stockExtraTipView: StockExtraTipView? = null
    var pankouStub: ViewStub? = null
    var crossSuspendPortLayout: CrossSuspendPortLayout? = null

    var tickStub: ViewStub? = null

    var ipoProgressView: IpoProgressView? = null
    var tipView: View? = null

    var guideStub: ViewStub? = null

    var quoteStub: ViewStub? = null

}
