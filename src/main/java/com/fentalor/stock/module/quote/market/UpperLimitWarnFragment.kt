/*
 * Shows a paged ranking of upper-limit warning records for one market, fetching pages of 15 when
 * the fragment first becomes visible, on reload, and when the list is scrolled to the bottom. Each
 * successful response either replaces or extends the shared records list, which can also hold a
 * no-more marker row, and the SlimAdapter renders both row types from it. The loading flag stops
 * scrolling from starting overlapping requests; it is set before a request and cleared when the
 * request ends or the fragment is hidden. Tapping a row opens stock detail with the codes of all
 * shown rows.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentUpperLimitWarnBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.UpperLimitWarnRequest
import com.fentalor.stock.module.quote.api.response.UpperLimitWarnResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.disposables.Disposable
import com.trello.rxlifecycle4.android.FragmentEvent
import binding.ViewClicks
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class UpperLimitWarnFragment : RankFragment<FragmentUpperLimitWarnBinding>() {

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SlimAdapter? = null

    /**
     * Holds record rows plus any footer marker; the adapter renders it directly, and its size is
     * the offset for the next page.
     */
    private val records = ArrayList<Any>()
    private val pageSize = 15
    /**
     * Decimal places of the server's scaled integers: with priceBase 2, a holdVolume of 12345 is
     * shown from 123.45.
     */
    private var priceBase = 0
    private var loading = false
    private var market = "hs"
    // Marker row appended after the last page
    private val footer = UpperLimitWarnResponse.NoMoreItem()

    private val marketLoader = MarketLoader()
    private var disposable: Disposable? = null

    override fun getLayoutId() = R.layout.fragment_upper_limit_warn

    override fun getBundleData() {
        super.getBundleData()
        market = arguments?.getString("market", "hs") ?: "hs"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns the root kept from the first inflation, so a recreated view reuses the same list
        // and adapter instead of inflating again.
        return rootView ?: super.onCreateView(inflater, container, savedInstanceState)!!
    }

    override fun initBaseView(view: View) {
        rootView = view
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            addOnScrollListener(object : ScrollToBottomOrTopListener() {
                override fun onScrollToBottom() {
                    // The check keeps repeated bottom scrolls from starting a new request while
                    // one is pending.
                    if (!isLoading()) {
                        setLoading(true)
                        loadPage(records.size)
                    }
                }
            })
        }
        adapter = SlimAdapter.create()
            .register(R.layout.item_upper_limit_warn, UpperLimitWarnResponse.RecordsBean::class.java) { bean, injector ->
                bindItem(bean, injector)
            }
            .register(R.layout.item_no_more, UpperLimitWarnResponse.NoMoreItem::class.java) { item, injector ->
                bindFooter(item, injector)
            }
            .attachTo(this.recyclerView)
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            // The first showing fetches from offset 0; later showings push the cached rows back to
            // the adapter.
            if (records.isEmpty()) {
                loadPage(0)
            } else {
                adapter?.updateData(records)
            }
        } else {
            // Hiding cancels any pending request and clears the flag, so a later scroll can load
            // again.
            disposable?.dispose()
            loading = false
        }
    }

    override fun reloadData() {
        loadPage(0)
    }

    /**
     * Disposes any earlier request first, so only the newest page request can change records.
     */
    private fun loadPage(offset: Int) = disposable?.dispose().also {
        loading = true
        // The request ends on fragment DESTROY, and doFinally clears loading whether the request
        // succeeds, fails or is disposed.
        disposable = with(marketLoader) {
            queryRankByUpperLimit(
                UpperLimitWarnRequest(
                    market,
                    "$offset",
                    pageSize
                )
            )
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doFinally { loading = false }
                .subscribe({
                    if (it.isSuccess && it.data != null) {
                        setPriceBase(it.data.priceBase)
                        // Old rows are cleared only when a successful offset 0 response arrives,
                        // so a failed reload keeps them.
                        if (offset == 0) records.clear()
                        records.addAll(it.data.records)
                        // A short page of 1 to 14 rows marks the end and gets the footer; a full
                        // page of 15 adds none so scrolling can fetch more.
                        if (it.data.records.size in 1 until pageSize) {
                            records.add(footer)
                        }
                        adapter?.updateData(records)
                        mViewBinding.emptyView.isVisible = records.isEmpty()
                    } else {
                        // Unsuccessful or dataless responses only show the server message and
                        // leave the list unchanged.
                        Tip.showToastText(it.msg)
                    }
                }, {
                    YXLog.e(TAG, it)
                })
        }
    }

    private fun bindItem(bean: UpperLimitWarnResponse.RecordsBean, injector: IViewInjector) {
        // Hold volume and ratio are both scaled by priceBase; priceBase 2 and ratio 1234 give
        // 12.34 before two-decimal formatting and the percent sign.
        injector.text(R.id.tv_name, bean.name)
            .text(R.id.tv_code, "${bean.code}.${bean.market.uppercase()}")
            .text(R.id.tv_date, DateUtil.changeDateFormat(bean.tradeDay, "yyyy-MM-dd", "yyyy-MM-dd"))
            .text(R.id.tv_hold_mount, Utils.reBuildNum(priceBase, bean.holdVolume / 10.0.pow(priceBase)))
            .text(R.id.tv_rate, Utils.reBuildNum(2, bean.ratio / 10.0.pow(priceBase)) + "%")
        // throttleFirst drops taps within 500 ms of the first one, so a quick double tap opens
        // detail once.
        ViewClicks.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(StockOpenObserver(this, bean, injector))
    }

    private fun bindFooter(item: UpperLimitWarnResponse.NoMoreItem, injector: IViewInjector) {
    }

    fun setPriceBase(priceBase: Int) {
        this.priceBase = priceBase
    }

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun getMAdapter() = adapter

    private class StockOpenObserver(
        private val fragment: UpperLimitWarnFragment,
        private val bean: UpperLimitWarnResponse.RecordsBean,
        private val injector: IViewInjector,
    ) : NextObserver<Unit>() {
        override fun onNext(unit: Unit) {
            // Joins market and code for every record row, skipping the footer; market hs and code
            // 600000 give hs600000.
            mutableListOf<String>().apply {
                addAll(
                    fragment.records.filterIsInstance(UpperLimitWarnResponse.RecordsBean::class.java)
                        .map { "${it.market}${it.code}" }
                )
            }.also {
                // With no record rows it opens the tapped stock alone; otherwise it passes the
                // list and the row's adapter position.
                if (it.isEmpty()) {
                    StockDetailActivity.launcher.startWithMarketCode(fragment.mActivity, bean.market, bean.code)
                } else {
                    StockDetailActivity.launcher.startWithStockList(fragment.mActivity, it, injector.itemPosition)
                }
            }
        }
    }

    companion object Factory {
        /**
         * The market goes into arguments so getBundleData can read it back, falling back to hs
         * when absent.
         */
        fun newInstance(market: String): UpperLimitWarnFragment {
            val bundle = Bundle()
            bundle.putString("market", market)
            return UpperLimitWarnFragment().apply { arguments = bundle }
        }
    }
}
