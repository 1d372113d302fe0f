/*
 * Shows a paged ranking of stocks by capital flow for one market, with a trade-day picker and a
 * sortable column header. createInstance stores the market and north flag in the arguments, and
 * getBundleData reads them back. initBaseView wires the date label, the sort header, the list with
 * its scroll listener and the adapter, then starts the trade-day query. Each ranking load sends
 * the current market, flag, tradeDate, sortMode and sortOrder, then merges the returned page into
 * rankRecords, which the adapter renders using priceBase. requestDisposable keeps one ranking
 * request active at a time, and isLoadingMore gates page loads triggered by scrolling.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentRankFlowsBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest
import com.fentalor.stock.module.quote.api.request.TradeDayRequest
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse
import com.fentalor.stock.module.quote.api.response.TradeDayResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.market.view.DateFilterPopup
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.parseLongOrZero
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import com.trello.rxlifecycle4.android.FragmentEvent
import format.QuoteFormatter
import io.reactivex.rxjava3.disposables.Disposable
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

/**
 * 资金流向的页面
 */
class RankByFlowsFragment : RankFragment<FragmentRankFlowsBinding>() {

    private var recyclerView: RecyclerView? = null
    var mAdapter: SlimAdapter? = null
        private set
    /**
     * The active ranking request; each new load and each hide disposes it, so a late response for
     * an old sort, date or page cannot overwrite the list.
     */
    private var requestDisposable: Disposable? = null

    var tradeDayView: TextView? = null
        private set

    private var titleContainer: LandTitleContainer? = null

    /**
     * Set before a scroll-triggered page load and cleared in doFinally or when the page is hidden,
     * so reaching the bottom repeatedly sends only one page request.
     */
    var isLoadingMore: Boolean = false
    /**
     * Decimal exponent from the latest response: volume, amount and ratio are divided by
     * 10^priceBase, so with 2 a raw 12345 shows as 123.45.
     */
    private var priceBase: Int = 0// 精度

    var updateDateView: TextView? = null
        private set
    private var dateSelectPopup: DateFilterPopup? = null
    /**
     * Blocks a second trade-day query while one is pending; doFinally clears it on success, error
     * or disposal.
     */
    private var tradeDayLoading = false
    /**
     * A page with fewer rows than this (but not zero) is treated as the last page and gets the
     * footer.
     */
    private val pageSize = 15
    /**
     * sortMode and sortOrder come from the title container's change listener; a sortOrder of 1 is
     * sent to the server as true.
     */
    private var sortMode: Int = 1
    private var sortOrder: Int = 1

    private val marketLoader: MarketLoader = MarketLoader()
    /**
     * Entry 0 is the date shown by default on the label and in the update text.
     */
    private val tradeDays = ArrayList<TradeDayResponse.DateInfo>()

    /**
     * Holds RecordsBean rows and, once the end is reached, the footer item at the end, hence the
     * element type Any.
     */
    private val rankRecords = ArrayList<Any>()
    private val footerItem = RankByCapitolFlowsResponse.FooterItem()

    /**
     * Stays 0 until a date is picked in the popup; it is sent as-is with every ranking request.
     */
    private var tradeDate = 0L

    var market = "hs"
        private set
    private var isNorth = true

    private fun loadTradeDays() {
        if (tradeDays.isEmpty() && !tradeDayLoading) {
            tradeDayLoading = true
            // The "hk" market queries trade days with type 2, all other markets with 0.
            marketLoader.queryTradeDay(TradeDayRequest(market, if (market == "hk") 2 else 0))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doFinally { tradeDayLoading = false }
                .subscribe({ t1 ->
                    if (t1.isSuccess && t1.data != null && Check.isNotEmpty(t1.data!!.tradeDataList)) {
                        tradeDays.clear()
                        tradeDays.addAll(t1.data!!.dateInfo)
                        // A response of exactly 32 dates is trimmed by its first two entries to
                        // 31; other sizes are kept whole.
                        if (tradeDays.size == 32) {
                            tradeDays.removeAt(0)
                            tradeDays.removeAt(0)
                        }
                        tradeDayView?.text = tradeDays[0].displayDate + " " + tradeDays[0].weekLabel
                        // The settlement note gets "+2" for "hk" and an empty argument for other
                        // markets.
                        updateDateView?.text = ResourceUtil.formatString(mActivity, R.string.update_date, tradeDays[0].displayDate) + "（" + ResourceUtil.formatString(mActivity, R.string.tips_of_jys_jiesuan, if (TextUtils.equals(market, "hk")) "+2" else "") + "）"
                    } else {
                        tradeDayView?.text = "--"
                    }
                }) {
                    it.printStackTrace()
                    tradeDayView?.text = "--"
                }
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        // Missing arguments fall back to the "hs" market and the north flag true.
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_flows
    }

    fun setPriceBase(priceBase: Int) {
        this.priceBase = priceBase
    }

    override fun initBaseView(view: View) {
        mViewBinding.apply {
            updateDateView = tvUpdateDate
            tradeDayView = tvTradeDay
            // If the trade days never loaded, a tap retries the query. Otherwise a tap opens the
            // popup, which is built once over the tradeDays list.
            tradeDayView?.setOnClickListener {
                if (tradeDays.isEmpty()) {
                    loadTradeDays()
                } else {
                    if (dateSelectPopup == null) {
                        dateSelectPopup = DateFilterPopup(mActivity, tradeDays) {
                            // Turns the picked yyyy-MM-dd date into a yyyyMMddHHmmssSSS digit
                            // string, parses it to a Long and reloads from the first page.
                            val date = DateUtil.changeDateFormat(it.tradeDate, "yyyy-MM-dd", "yyyyMMddHHmmssSSS")
                            setTradeDate(date.parseLongOrZero())
                            tradeDayView?.text = it.displayDate + " " + it.weekLabel
                            loadRankByFlows(0)
                        }
                    }
                    dateSelectPopup?.show()
                }
            }

            titleContainer = view.findViewById(R.id.container)
            titleContainer?.apply {
                registerListener()
                setDoubleStatus(true)
                reSetChildState(sortMode, sortOrder)

                // A sort change reloads from offset 0, so rows sorted the new way are never
                // appended to pages sorted the old way.
                setChangeListener { currentStatus: Int, child: Int ->
                    sortMode = currentStatus
                    sortOrder = child
                    loadRankByFlows(0)
                }
            }

            recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
                layoutManager = LinearLayoutManager(mActivity)
                addOnScrollListener(object : ScrollToBottomOrTopListener() {
                    override fun onScrollToBottom() {
                        if (!isLoadingMore) {
                            isLoadingMore = true
                            // The next page starts at the number of rows already held, e.g. offset
                            // 15 after one full page.
                            loadRankByFlows(rankRecords.size)
                        }
                    }
                })
            }

            mAdapter = SlimAdapter.create().apply {
                register(R.layout.item_rank_by_flows, RankByCapitolFlowsResponse.RecordsBean::class.java) { data, injector ->
                    injector.text(R.id.tv_name, data.name)
                        .text(R.id.tv_code, data.code + "." + data.market.uppercase())
                        .text(R.id.tv_stock_vol, Utils.addCommaForStr(0, (data.volume / Math.pow(10.0, priceBase.toDouble())).toString(), true))
                        .textColor(R.id.tv_stock_vol, QuoteFormatter.getColorForChange(data.volume.toDouble()))
                        .text(R.id.tv_amount, QuoteFormatter.formatLargeNumber(data.amount / Math.pow(10.0, priceBase.toDouble()), priceBase, true))
                        .textColor(R.id.tv_amount, QuoteFormatter.getColorForChange(data.amount.toDouble()))
                        .text(R.id.tv_rate, Utils.reBuildNum(priceBase, (data.ratio / Math.pow(10.0, priceBase.toDouble())))+"%")
                    injector.itemView().clicks()
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(object : NextObserver<Unit>() {
                            override fun onNext(t: Unit) {
                                // Ids are built as market followed by code, e.g. "hk" and "00700"
                                // give "hk00700".
                                val stockIds = arrayListOf<String>()
                                // the list may end with the footer item, which is not a stock
                                stockIds.addAll(rankRecords.mapNotNull {
                                    (it as? RankByCapitolFlowsResponse.RecordsBean)?.let { bean ->
                                        "${bean.market}${bean.code}"
                                    }
                                })

                                // With no stock rows held, only the tapped stock opens. Otherwise
                                // the whole list opens at the tapped position, which matches its
                                // index in stockIds because the footer can only be last.
                                if(stockIds.isEmpty()) {
                                    StockDetailActivity.launcher.startWithMarketCode(mActivity,data.market,data.code)
                                } else {
                                    StockDetailActivity.launcher.startWithStockList(mActivity, stockIds, injector.itemPosition)
                                }
                            }
                        })

                }
                    .register(R.layout.item_no_more, RankByCapitolFlowsResponse.FooterItem::class.java) { data, injector -> }
                    .attachTo(this@RankByFlowsFragment.recyclerView)
            }

            loadTradeDays()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs only when isShowing() returns false: an empty list loads the first page,
        // otherwise the held rows are bound again.
        if (!isShowing()) {
            if (rankRecords.isEmpty()) {
                loadRankByFlows(0)
            } else {
                mAdapter?.updateData(rankRecords)
            }
        }
    }

    override fun onSkinChanged(isDark: Boolean) {
        super.onSkinChanged(isDark)
        // Applies the current sort mode and order to the header again after a skin change.
        titleContainer?.let {
            it.reSetChildState(sortMode, sortOrder)
        }
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            if (rankRecords.isEmpty()) {
                loadRankByFlows(0)
            } else {
                mAdapter?.updateData(rankRecords)
            }
        } else {
            // Hiding cancels the pending request, and clearing isLoadingMore lets a later scroll
            // load more rows again.
            requestDisposable?.dispose()
            isLoadingMore = false
        }
    }

    override fun reloadData() {
        loadRankByFlows(0)
    }

    fun setTradeDate(tradeDate: Long) {
        this.tradeDate = tradeDate
    }

    /**
     * 查询资金流向
     */
    private fun loadRankByFlows(offset: Int) {
        // Cancels any earlier request, so only the most recent load can update the list.
        requestDisposable?.dispose()
        val request = RankByCapitolFlowsRequest(isNorth, market, tradeDate, offset, pageSize, sortMode, sortOrder == 1)
        requestDisposable = marketLoader.queryRankByFlows(request)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .doFinally { isLoadingMore = false }
            .subscribe({ t1 ->
                if (t1.isSuccess && t1.data != null) {
                    val data = t1.data!!
                    // Set before the adapter refresh, so every row, including earlier pages, is
                    // shown with this response's scale.
                    setPriceBase(data.priceBase)
                    // Offset 0 replaces the list; any other offset appends to it.
                    if (offset == 0) {
                        rankRecords.clear()
                    }
                    rankRecords.addAll(data.records)
                    // With pageSize 15, a page of 1 to 14 rows adds the footer. A full page of 15
                    // may be followed by more, and an empty page adds nothing.
                    if (data.records.size in 1 until pageSize) {
                        rankRecords.add(footerItem)
                    }
                    mAdapter?.updateData(rankRecords)
                    // The empty view shows only when neither rows nor footer are held.
                    mViewBinding.emptyView.visibility = if (rankRecords.isNotEmpty()) View.GONE else View.VISIBLE
                } else {
                    // A failed response only shows its message, and a stream error is only logged;
                    // the rows already held stay as they are.
                    Tip.showToastText(t1.msg)
                }
            }, {
                YXLog.e(TAG, it)
            })
    }

    companion object Factory {
        /**
         * Writes the same argument keys that getBundleData reads.
         */
        fun createInstance(market: String, isNorth: Boolean) = RankByFlowsFragment().apply {
            arguments = Bundle().apply {
                putString("market", market)
                putBoolean("isNorth", isNorth)
            }
        }
    }
}
