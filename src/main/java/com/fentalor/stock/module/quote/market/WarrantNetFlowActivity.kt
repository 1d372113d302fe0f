/*
 * Shows a ranked list of warrant net inflows and a time line that is polled every 60 seconds.
 * loadData starts both requests. It runs on every resume, on pull-to-refresh and on reload, and
 * first clears the shared CompositeDisposable so the earlier poll and rank request stop. The rank
 * request is sent again whenever the sort header changes or scrolling moves the 30-row window. Its
 * rows go to NetFlowAdapter together with startIndex and total. Tapping a row opens
 * StockDetailActivity with the codes of every loaded row.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityWarrantNetFlowBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.WarrantInflowRank
import com.fentalor.stock.module.quote.api.response.WarrantInflowRank.NetFlowBean
import com.fentalor.stock.module.quote.api.response.WarrantInflowTimeLine
import com.fentalor.stock.module.quote.market.adapter.NetFlowAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

class WarrantNetFlowActivity : BaseBindActivity<ActivityWarrantNetFlowBinding>(), OnRefreshListener, OnCommonCallback<NetFlowBean>, LandTitleContainer.TitleStateListener {

    /**
     * Rows per rank request. It is also the total above which scrolling shifts the window.
     */
    private val pageSize = 30
    /**
     * Offset of the requested window. It only changes in steps of 5 starting from 0, so it stays a
     * non-negative multiple of 5.
     */
    private var startIndex = 0
    /**
     * Row count reported by the last successful rank response.
     */
    private var total = 0
    /**
     * Sort column and order sent with every rank request. Both start at 1 and are shown on the
     * header in onCreate.
     */
    private var sortType = 1
    private var direction = 1
    /**
     * Holds the latest rank subscription and is never reset to null, so every fetchRank after the
     * first waits 200 ms.
     */
    private var requestDisposable: Disposable? = null
    private val disposables = CompositeDisposable()
    private val marketLoader by lazy {
        MarketLoader()
    }

    /**
     * Rows of the current window. A response without data leaves the previous rows in place.
     */
    private var netFlowList = emptyList<NetFlowBean>()
    /**
     * Built on first access, so it starts with the empty list.
     */
    private val adapter by lazy {
        NetFlowAdapter(this, "hk",this).apply {
            setDataList(netFlowList)
        }
    }

    companion object Launcher {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, WarrantNetFlowActivity::class.java)
            context.startActivity(intent)
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.tex.setOnRefreshListener(this)

        mViewBinding.szo.sio.run {
            setDoubleStatus(true)
            registerListener()
            reSetChildState(sortType, direction)
            setChangeListener(this@WarrantNetFlowActivity)
        }

        mViewBinding.zok.run {
            layoutManager = LinearLayoutManager(this@WarrantNetFlowActivity)
            addItemDecoration(
                SimpleListDividerDecorator(
                    ResourceUtil.getDrawable(
                        this@WarrantNetFlowActivity,
                        R.drawable.line_divider
                    ), true
                )
            )
            adapter = this@WarrantNetFlowActivity.adapter
            addOnScrollListener(scrollListener)
        }
        adapter.linkHeader(mViewBinding.szo.titleScroll)
        mViewBinding.hfq.setOnReloadListener {
            mViewBinding.hfq.showLoadingView()
            loadData()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first, once the list view's queued messages have
        // run.
        mViewBinding.zok.post {
            loadData()
        }
    }

    override fun onStateChanged(tab: Int, state: Int) {
        sortType = tab
        // Header state 1 maps to direction 1 and any other state maps to 0. startIndex is kept, so
        // the same window is fetched again in the new order.
        direction = if (state != 1) 0 else 1
        fetchRank()
    }

    override fun onCalled(bean: NetFlowBean?) {
        bean?.let {
            // Passes each loaded row's market plus secuCode string and the tapped row's position
            // in that list.
            StockDetailActivity.launcher.startWithStockList(this,
                netFlowList.map {
                    it.asset.market + it.asset.secuCode
                },
                netFlowList.indexOf(it)
            )


        }
    }

    // Moves the requested page window by 5 rows when scrolling close to either end of it
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Skipped when all rows fit in one window.
            if (total > pageSize) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                var index = startIndex;
                val end = startIndex + pageSize
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Example with startIndex 10 and end 40: scrolling up with first visible 13 gives
                // 13-10=3, which is at most 5, so index becomes 5. Scrolling down with last
                // visible 36 gives 40-36=4, so index becomes 15.
                if (index > 0 && firstVisibleItem - index <= 5 && dy < 0) {
                    index -= 5
                } else if (end - lastVisibleItem <= 5 && dy > 0) {
                    index += 5
                }
                if (startIndex != index) {
                    startIndex = index
                    fetchRank()
                }
            }
        }
    }


    /**
     * Emits at once and then every 60 seconds. Failed responses are dropped without changing the
     * chart, and errors are only printed.
     */
    private fun fetchTimeLine() = Observable.interval(0, 60, TimeUnit.SECONDS)
        .flatMap {
            marketLoader.queryNetInflowLine()
        }
        .compose(bindToLifecycle())
        .filter { it.isSuccess }
        .subscribe({
            mViewBinding.sio.setData(it.data as WarrantInflowTimeLine)
        }, {
            it.printStackTrace()
        })

    private fun fetchRank() =
        marketLoader.queryNetInflowRank(direction, 1, sortType, startIndex, pageSize)
            .delaySubscription(disposeAndGetDelay(), TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle())
            .doFinally {
                // Ends the refresh animation whether the request succeeds, fails or is disposed.
                mViewBinding.tex.finishRefresh()
            }
            .subscribe({
                if (it.isSuccess) {
                    (it.data as WarrantInflowRank).data?.let {
                        netFlowList = it
                    }
                    total = (it.data as WarrantInflowRank).total
                    // Sends the window offset and server total along with the rows.
                    adapter.setData(startIndex, total, netFlowList)
                    if (netFlowList.isNotEmpty()) {
                        mViewBinding.hfq.showSuccessView()
                    } else {
                        mViewBinding.hfq.showEmptyView()
                    }
                } else {
                    // An unsuccessful response updates the state view the same way as a network
                    // error, but shows no toast.
                    showStateView()
                }
            }, {
                showStateView()
                Tip.showCopiedToast(R.string.network_error)
                YXLog.e(TAG, it.localizedMessage)
            }).also {
                requestDisposable = it
            }

    // Cancels a running rank request; the next one is then delayed by 200 ms
    private fun disposeAndGetDelay(): Long {
        requestDisposable?.run {
            dispose()
            return 200L
        }
        return 0L
    }

    /**
     * Keeps showing rows that are already loaded. Only when there are none does it choose the
     * error or timeout view, depending on connectivity.
     */
    private fun showStateView() {
        if (netFlowList.isNotEmpty()) {
            mViewBinding.hfq.showSuccessView()
        } else {
            if (NetUtil.isNetWorkConnected(this)) {
                mViewBinding.hfq.showErrorView()
            } else {
                mViewBinding.hfq.showTimeoutView()
            }
        }
    }

    private fun loadData() {
        // Disposes the poll and rank request from the previous call, so only one 60-second poll
        // runs at a time.
        disposables.clear()
        disposables.add(fetchTimeLine())
        disposables.add(fetchRank())
        // Makes the refresh and load-more indicators end after one second even if the rank request
        // is still waiting.
        mViewBinding.tex.finishRefresh(1000)
        mViewBinding.tex.finishLoadMore(1000)

    }
}
