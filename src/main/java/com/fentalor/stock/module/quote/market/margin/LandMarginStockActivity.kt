/*
 * Shows a landscape, sortable, paged list of margin stocks for the intent's market, defaulting to
 * "hk". Each resume, reload, pull-to-refresh, sort-header change or window shift calls loadData,
 * which replaces the watch stream for the window starting at from. The scroll listener moves that
 * shared offset in steps of 5, and a response reaches the adapter only if its from still matches.
 * The status layout then picks content, empty, error or timeout from the result, adapter contents
 * and network state, and onStop drops the stream until the next resume.
 */
package com.fentalor.stock.module.quote.market.margin

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.databinding.FragmentMarginStockBinding
import com.fentalor.stock.module.quote.market.margin.adapter.MarginStockAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity
import com.fentalor.stock.utils.setOnSafeClick
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.hvscroll.ItemClickListener
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.min
import com.trello.rxlifecycle4.android.ActivityEvent
import sort.SortStateUtil
import theme.ThemeManager

class LandMarginStockActivity : BaseBindActivity<FragmentMarginStockBinding>(),
    LandTitleContainer.TitleStateListener {


    /**
     * Rows requested per stream, and also the width of the window the scroll listener keeps around
     * the visible rows.
     */
    private val pageSize = 30
    private val marketLazy = lazy {
        intent.getStringExtra("key_market") ?: "hk"
    }

    private fun getMarket() = marketLazy.value


    private var rankCount = 65
    private var doubleStatus = false
    private var disposable: Disposable? = null
    private var total: Int = 0
    private lateinit var mAdapter: MarginStockAdapter

    /**
     * Start index of the requested window, set by the scroll listener and compared with each
     * response's from so that pages for an older window are ignored.
     */
    @Volatile
    private var from: Int = 0

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // 1.没有一页，不用执行加载
            if (total <= pageSize) return

            val manager = recyclerView.layoutManager as LinearLayoutManager
            // Example: from 30 gives endPosition 60; scrolling down with the last visible row at
            // 56 (60 - 56 = 4) moves from to 35, and scrolling up with the first visible row at 34
            // (34 - 30 = 4) moves it to 25. Since from starts at 0, moves by 5 and the up branch
            // needs from > 0, it never drops below 0.
            var newFrom = this@LandMarginStockActivity.from
            val endPosition = this@LandMarginStockActivity.from + pageSize
            val firstItemPosition: Int = manager.findFirstVisibleItemPosition()
            val lastItemPosition: Int = manager.findLastVisibleItemPosition()

            // 中间滑动
            if (newFrom > 0 && firstItemPosition - newFrom <= 5 && dy < 0)
                newFrom -= 5
            else if (endPosition - lastItemPosition <= 5 && dy > 0)
                newFrom += 5

            // Scrolling inside the current window issues no request; only a changed offset
            // reloads.
            if (from != newFrom) {
                this@LandMarginStockActivity.from = newFrom
                loadData()
            }
        }
    }

    private fun loadData() {
        // Keeps one stream active, so responses for a replaced window or sort stop arriving.
        disposable?.dispose()
        var quotePermission = SingleManager.getUserInfo().getQuotePermission(getMarket())
        // Permission values of 1 or below go to the stream and adapter as 0, while hasBmp below
        // still tests the raw value for exactly 1.
        if (quotePermission <= 1) quotePermission = 0
        val stream = QuoteManager.buildMultipleRankStream(
            getMarket(),
            "MARGIN_ALL",
            rankCount,
            if (doubleStatus) 0 else 1,
            from,
            pageSize,
            0,
            quotePermission
        )

        val hasBmp = SingleManager.getUserInfo().getQuotePermission(getMarket()) == 1
        mAdapter.setQuotePermission(quotePermission)

        // With hasBmp the watch frequency is 0, otherwise the getRankPallFreq setting. The 200 ms
        // subscription delay means that when loadData runs several times in quick succession, as
        // while scrolling, earlier streams are disposed before they subscribe; doFinally stops the
        // pull-to-refresh animation on completion, error or disposal.
        disposable =
            QuoteModelHelper.getQuoteManager().beginWatchStream(stream, if (hasBmp) 0 else GlobalSettingManager.get().getRankPallFreq())
                .delaySubscription(200, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { finishRefreshing() }
                .subscribe(
                    {
                        if (it.isSuccessed) {
                            if (it.singleRankInfo != null && it.singleRank.from == from) {
                                // With hasBmp the total is capped at 20, e.g. 120 becomes 20;
                                // since that is not above pageSize, the scroll listener then never
                                // pages.
                                total = if (hasBmp) min(it.singleRank.total, 20) else it.singleRank.total
                                mAdapter.setPageData(
                                    from,
                                    total,
                                    it.singleRank.datas.map {
                                        QuoteBean(
                                            "MARGIN_ALL",
                                            it
                                        )
                                    }
                                )
                            }
                            // The view follows what the adapter holds, so a skipped or stale page
                            // still leaves earlier rows on screen.
                            if (mAdapter.getItemCount() > 0)
                                mViewBinding.statusLayout.showSuccessView()
                            else
                                mViewBinding.statusLayout.showEmptyView()
                        } else {
                            // On failure existing rows stay visible; with no rows, a connected
                            // network shows the error view and no connection shows the timeout
                            // view.
                            if (mAdapter.getItemCount() > 0)
                                mViewBinding.statusLayout.showSuccessView()
                            else if (NetUtil.isNetWorkConnected(this))
                                mViewBinding.statusLayout.showErrorView()
                            else
                                mViewBinding.statusLayout.showTimeoutView()
                        }
                    },
                    {
                        // A stream error is handled like a failed response, plus a toast and a log
                        // entry.
                        if (mAdapter.getItemCount() > 0)
                            mViewBinding.statusLayout.showSuccessView()
                        else if (NetUtil.isNetWorkConnected(this))
                            mViewBinding.statusLayout.showErrorView()
                        else
                            mViewBinding.statusLayout.showTimeoutView()
                        Tip.showCopiedToast(R.string.network_error)
                        YXLog.e(TAG, it.localizedMessage)
                    })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.statusLayout.setOnReloadListener { onReload() }
        mViewBinding.refreshLayout.setOnRefreshListener { onRefresh() }

        // The header starts from the current rankCount and direction, state 2 for doubleStatus and
        // 1 otherwise, the same mapping onStateChanged reads back.
        mViewBinding.includeTitle.landTitleContainer.run {
            setDoubleStatus(true)
            registerListener()
            reSetChildState(SortStateUtil.getIndex(rankCount), if (doubleStatus) 2 else 1)
            setChangeListener(this@LandMarginStockActivity)
        }

        mAdapter = MarginStockAdapter(this, null)
        mAdapter.setItemClickListener(object :ItemClickListener{

            // Opens the landscape quote screen with every loaded stock id and the tapped item's
            // index in that list.
            override fun onItemClick(position: Int): Boolean {
                mAdapter.getItemData(position)?.let { currentData ->

                    StockQuoteLandActivity.startActivity(this@LandMarginStockActivity,
                        mAdapter.getDatas().mapTo(ArrayList()) { it -> it.quoteInfo.stockId},
                        mAdapter.getDatas().indexOf(currentData),
                        true
                    )
                }
                return true
            }

        })

        mViewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@LandMarginStockActivity)
            addItemDecoration(
                SimpleListDividerDecorator(
                    ThemeManager.getDrawable(
                        this@LandMarginStockActivity,
                        R.drawable.line_divider
                    ), true
                )
            )
            adapter = mAdapter

            addOnScrollListener(mScrollListener)
        }

        mViewBinding.titleBar.root.visibility = View.GONE
        mViewBinding.includeTitle.root.visibility = View.VISIBLE
        mViewBinding.ivBack.run {
            visibility = View.VISIBLE
            setOnSafeClick(
                {
                    finish()
                }
            )
        }

    }

    fun getPageSize(): Int {
        return pageSize
    }

    /**
     * Restarts the stream that onStop disposed; this is also where the first load happens.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun onReload() {
        mViewBinding.statusLayout.showLoadingView()
        loadData()
    }

    private fun onRefresh() {
        loadData()
    }

    private fun finishRefreshing() {
        mViewBinding.refreshLayout.finishRefresh()
    }

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
    }

    /**
     * Maps the header index to a rank type and state 2 to doubleStatus, then reloads the current
     * window with the new sort.
     */
    override fun onStateChanged(index: Int, state: Int) {
        rankCount = SortStateUtil.getRankType(index)
        doubleStatus = state == 2
        loadData()
    }

}
