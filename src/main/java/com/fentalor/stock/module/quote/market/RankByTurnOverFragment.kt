/*
 * Shows a paged ranking of stocks by turnover for one market, with a trade-date picker that
 * reloads the list for the chosen day. The market and isNorth arguments are read first, and then
 * visibility changes drive loading. When the fragment shows with no cached rows, the first page is
 * requested. Scrolling to the bottom requests the next page, starting at the current row count.
 * Every response goes through loadRank, which keeps one request in flight, rebuilds or extends
 * rankItems and hands that same list to the adapter, while trade days are fetched once and shared
 * with the date popup.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentRankTurnoverBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.RankByTurnOverRequest
import com.fentalor.stock.module.quote.api.request.TradeDayRequest
import com.fentalor.stock.module.quote.api.response.RankByTurnOverResponse
import com.fentalor.stock.module.quote.api.response.TradeDayResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.market.view.DateFilterPopup
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.parseLongOrZero
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.log.YXLog
import format.QuoteFormatter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import com.trello.rxlifecycle4.android.FragmentEvent
import com.jakewharton.rxbinding4.view.clicks

class RankByTurnOverFragment : RankFragment<FragmentRankTurnoverBinding>() {
    /**
     * Rows asked for per request; a response with fewer rows than this is taken as the last page.
     */
    val pageSize = 15

    private var market = "hs"
    private var isNorth = true
    /**
     * Power of ten that the server's integer amounts are divided by, set from each response's
     * priceBase; for example bid 123456 with priceDecimals 2 is formatted from 1234.56.
     */
    private var priceDecimals = 0
    private var recyclerView: RecyclerView? = null
    private val marketLoader = MarketLoader()
    /**
     * Handle of the request in flight; loadRank disposes it before starting another, so an older
     * page cannot land after a newer one.
     */
    private var requestDisposable: Disposable? = null
    var mAdapter: SlimAdapter? = null
    /**
     * Stops repeated bottom scrolls from stacking page requests; it is cleared in doFinally and
     * when the fragment is hidden.
     */
    private var loading = false

    private val tradeDays = arrayListOf<TradeDayResponse.DateInfo>()
    /**
     * Backing list given to the adapter: records in server order, optionally followed by
     * footerItem.
     */
    private val rankItems = arrayListOf<Any>()
    private val footerItem = RankByTurnOverResponse.FooterItem()
    var dateTextView: TextView? = null
    /**
     * Trading day sent with each rank request; it stays 0 until a day is picked in the popup.
     */
    var tradeDate = 0L
    private var dateFilterPopup: DateFilterPopup? = null

    companion object {
        fun newInstance(market: String, isNorth: Boolean): RankByTurnOverFragment {
            return RankByTurnOverFragment().apply {
                arguments = Bundle().apply {
                    putString("market", market)
                    putBoolean("isNorth", isNorth)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_rank_turnover

    override fun getBundleData() {
        super.getBundleData()
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun initBaseView(view: View) {
        dateTextView = view.findViewById(R.id.tv_date_filter)
        dateTextView?.setOnClickListener { onDateFilterClick(it) }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            addOnScrollListener(object : ScrollToBottomOrTopListener() {
                override fun onBottom() {
                    // The next page starts at the current row count, so a list holding 15 rows
                    // asks for rows from index 15.
                    if (!isLoading()) {
                        setLoading(true)
                        loadRank(rankItems.size)
                    }
                }
            })
        }
        // Records and the footer use separate layouts, and the adapter picks the layout by the
        // item's class.
        mAdapter = SlimAdapter.create()
            .register(R.layout.item_rank_by_turnover, RankByTurnOverResponse.RecordsBean::class.java) { data, injector ->
                injector.text(R.id.tv_name, data.name)
                    .text(R.id.tv_code, "${data.code}.${data.market.uppercase(Locale.getDefault())}")
                    .text(
                        R.id.tv_buy,
                        QuoteFormatter.formatLargeAmount(data.bid / 10.0.pow(priceDecimals.toDouble()))
                    )
                    .text(
                        R.id.tv_sell,
                        QuoteFormatter.formatLargeAmount(data.ask / 10.0.pow(priceDecimals.toDouble()))
                    )
                    .text(
                        R.id.tv_total_balance,
                        QuoteFormatter.formatLargeAmount(data.total / 10.0.pow(priceDecimals.toDouble()))
                    )
                    .text(
                        R.id.tv_flows,
                        QuoteFormatter.formatLargeNumber(
                            data.netFlow / 10.0.pow(priceDecimals.toDouble()),
                            priceDecimals, true
                        )
                    )
                    .textColor(
                        R.id.tv_flows,
                        QuoteFormatter.getColorForChange(data.netFlow / 10.0.pow(priceDecimals.toDouble()))
                    )
                // throttleFirst keeps only the first tap in each 500 ms window, so a double tap
                // opens a single detail screen.
                injector.itemView().clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(object : NextObserver<Unit>() {
                        override fun onNext(t: Unit) {
                            // Every loaded record becomes a market+code key so the detail screen
                            // can page through the ranking; records come before the footer in
                            // rankItems, so the row position is also the index into this list.
                            val marketCodeList = rankItems.filterIsInstance<RankByTurnOverResponse.RecordsBean>().map {
                                val bean = it as RankByTurnOverResponse.RecordsBean
                                bean.market + bean.code
                            }.toCollection(arrayListOf())
                            if (marketCodeList.isEmpty()) {
                                StockDetailActivity.launcher.startWithMarketCode(
                                    mActivity,
                                    data.market, data.code
                                )
                            } else {
                                StockDetailActivity.launcher.startWithStockList(
                                    mActivity,
                                    marketCodeList, injector.itemPosition
                                )
                            }
                        }
                    })
            }
            .register(R.layout.item_no_more, RankByTurnOverResponse.FooterItem::class.java) { _, _ -> }
            .attachTo(recyclerView)
    }

    override fun reloadData() {
        loadRank(0)
    }

    private fun loadTradeDates() {
        // Trade days are fetched at most once; a failed or empty fetch leaves the list empty, so
        // the next date-filter click tries again.
        if (tradeDays.isNotEmpty()) return
        marketLoader.queryTradeDay(TradeDayRequest(market, 0))
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe({
                if (it.isSuccess && it.data != null && Check.isNotEmpty(it.data.tradeDataList)) {
                    tradeDays.clear()
                    tradeDays.addAll(it.data.dateInfo)
                    // The first entry becomes the default label.
                    dateTextView?.text = "${tradeDays[0].showDate} ${tradeDays[0].weekday}"
                } else {
                    dateTextView?.text = "--"
                }
            }, {
                it.printStackTrace()
                dateTextView?.text = "--"
            })
    }

    private fun onDateFilterClick(it: View?) {
        // No trade days loaded yet
        if (tradeDays.isEmpty()) {
            // A click made before any days arrive starts the fetch instead of opening an empty
            // picker, so the user has to click again once it completes.
            loadTradeDates()
        } else {
            // The popup is built once and keeps the tradeDays list; choosing a day sets tradeDate,
            // updates the label and reloads from the first page.
            if (dateFilterPopup == null) {
                dateFilterPopup = DateFilterPopup(
                    mActivity, tradeDays
                ) { dateInfo ->
                    tradeDate = DateUtil.changeDateFormat(
                        dateInfo.date,
                        "yyyy-MM-dd",
                        "yyyyMMddHHmmssSSS"
                    ).parseLongOrZero()
                    dateTextView?.text = "${dateInfo.showDate} ${dateInfo.weekday}"
                    loadRank(0)
                }
            }
            dateFilterPopup?.show()
        }
    }

    /**
     * Requests one page from startIndex; 0 replaces rankItems and any other value appends to it.
     */
    private fun loadRank(startIndex: Int) {
        requestDisposable?.dispose()
        requestDisposable = marketLoader.queryRankByTurnOver(
            RankByTurnOverRequest(
                isNorth, market,
                tradeDate, startIndex, pageSize
            )
        )
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .doFinally {
                setLoading(false)
            }
            .subscribe({
                if (it.isSuccess && it.data != null) {
                    // priceBase is stored before updateData, so the binder scales this response's
                    // rows with this response's decimals.
                    setPriceDecimals(it.data.priceBase)
                    if (startIndex == 0) {
                        rankItems.clear()
                    }
                    rankItems.addAll(it.data.records)
                    // Add the footer on the last page
                    if (1 <= it.data.records.size && it.data.records.size < pageSize) {
                        // With pageSize 15, a page of 1 to 14 rows adds the footer, while a full
                        // page of 15 or an empty page does not.
                        rankItems.add(footerItem)
                    }
                    mAdapter?.updateData(rankItems)
                    // The empty view shows only when the list holds neither rows nor a footer, for
                    // example when a first page comes back empty.
                    mViewBinding.emptyView.visibility =
                        if (rankItems.isNotEmpty()) View.GONE else View.VISIBLE
                } else {
                    // On a failed response the rows already shown stay as they were.
                    Tip.showToastText(it.msg)
                }
            }, {
                YXLog.e(TAG, it)
            })
    }

    fun setLoading(b: Boolean) {
        loading = b
    }

    fun isLoading() = loading

    fun setPriceDecimals(priceBase: Int) {
        priceDecimals = priceBase
    }

    /**
     * Showing the fragment reuses cached rows without a request, or else loads the first page, and
     * starts the trade-day fetch if needed. Hiding it cancels the request and resets loading, so
     * the next bottom scroll can fire again.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            if (rankItems.isNotEmpty()) mAdapter?.updateData(rankItems) else loadRank(0)
            loadTradeDates()
        } else {
            requestDisposable?.dispose()
            loading = false
        }
    }
}
