/*
 * Shows a sortable list of margin-trading stocks for one market and keeps a sliding window of it
 * updated through a watched rank stream. Header sort changes, becoming visible, pull-to-refresh,
 * reload and scrolling all lead to loadData. loadData disposes the previous subscription and
 * builds a stream from the current sortType, doubleStatus and pageOffset. It then writes the
 * returned rows into the adapter at that offset. The scroll listener moves pageOffset in steps of
 * 5 and calls loadData again, so these fields are the shared state each request reads.
 */
package com.fentalor.stock.module.quote.market.margin

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.databinding.FragmentMarginStockBinding
import com.fentalor.stock.module.quote.market.margin.adapter.MarginStockAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.setOnSafeClick
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.hvscroll.ItemClickListener
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import com.fentalor.stock.utils.ResourceUtil
import sort.SortStateUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * desc   融资融券
 */
class MarginStockFragment : BaseBindFragment<FragmentMarginStockBinding>(), LandTitleContainer.TitleStateListener {

    companion object {
        /**
         * The market travels in the "key_market" argument, and marketLazy falls back to "hk" when
         * it is missing.
         */
        fun newInstance(market: String): Fragment {
            val args = Bundle()
            args.putString("key_market", market)
            val fragment = MarginStockFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val pageSize = 30

    /**
     * The scroll listener rewrites this, and the stream callback reads it to drop responses whose
     * start row no longer matches.
     */
    @Volatile
    private var pageOffset = 0

    /**
     * True when the header reports double state 2. It is sent to the stream as direction 0,
     * otherwise as 1.
     */
    private var doubleStatus = false
    /**
     * onViewCreated turns this initial sort type into a header state through SortStateUtil, so the
     * header and the first request agree.
     */
    private var sortType = 65

    private var disposable: Disposable? = null
    /**
     * The server total, capped at 20 for users whose raw permission is 1. The scroll listener
     * skips paging while this fits in one page.
     */
    private var totalCount = 0

    private val adapterLazy = lazy {
        val adapter = MarginStockAdapter(mActivity, null)
        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // getItemOrNull ignores stale positions. The tapped row's index is found with
                // indexOf over the loaded list, so the first equal item wins.
                adapter.getItemOrNull(position)?.let {
                    val ids = adapter.getDatas().map {
                        it.quoteInfo.stockId
                    }
                    StockDetailActivity.launcher.startWithStockList(mActivity, ids, adapter.getDatas().indexOf(it))
                }
                return true
            }
        })
        adapter
    }

    private fun getAdapter() = adapterLazy.value

    private val marketLazy = lazy {
        arguments?.getString("key_market") ?: "hk"
    }

    private fun getMarket() = marketLazy.value

    fun getPageSize() = pageSize

    /**
     * pageOffset is not reset here, so the new sort is fetched for the window the user is already
     * on.
     */
    override fun onStateChanged(state: Int, doubleStatus: Int) {
        sortType = SortStateUtil.stateToSortType(state)
        this.doubleStatus = doubleStatus == 2
        loadData()
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            loadData()
        } else {
            // Hiding the fragment stops the live stream, and becoming visible restarts it through
            // loadData.
            if (disposable != null) {
                disposable!!.dispose()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.stateLayout.setOnReloadListener { reload() }
        mViewBinding.refreshLayout.setOnRefreshListener(::onRefresh)
        mViewBinding.titleBar.landTitleContainer.run {
            setDoubleStatus(true)
            registerListener()
            // The header is seeded from the fields so that its arrows match the sort used by the
            // first request.
            reSetChildState(
                SortStateUtil.sortTypeToState(this@MarginStockFragment.sortType),
                if (this@MarginStockFragment.doubleStatus) 2 else 1
            )
            setChangeListener(this@MarginStockFragment)
        }
        mViewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(mActivity)
            addItemDecoration(
                SimpleListDividerDecorator(
                    ResourceUtil.getDrawable(mActivity, R.drawable.line_divider),
                    true
                )
            )
            adapter = this@MarginStockFragment.getAdapter()
            addOnScrollListener(scrollListener)
        }

        mViewBinding.ivLandscape.setOnSafeClick {
            val intent = Intent(mActivity, LandMarginStockActivity::class.java)
            intent.putExtra("key_market", getMarket())
            mActivity.startActivity(intent)
        }
        // The landscape entry stays hidden unless the feature strategy supports it.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_LANDSCAPE)) {
            mViewBinding.ivLandscape.visibility = View.GONE
        }
    }

    private fun reload() {
        mViewBinding.stateLayout.showLoadingView()
        loadData()
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }

    private fun finishRefresh() {
        mViewBinding.refreshLayout.finishRefresh()
    }

    private fun loadData() {
        if (disposable != null) {
            disposable!!.dispose()
        }

        // Permission levels of 1 or below are sent as 0, so 1 becomes 0 while 3 stays 3. isFirst
        // below still tests the raw value.
        var firstTag = SingleManager.getUserInfo().getQuotePermission(getMarket())
        if (firstTag <= 1) {
            firstTag = 0
        }

        val stream = QuoteManager.buildMultipleRankStream(
            getMarket(),
            "MARGIN_ALL",
            sortType,
            if (doubleStatus) 0 else 1,
            pageOffset,
            pageSize,
            0,
            firstTag
        )
        // Users with raw permission exactly 1 get a poll interval of 0 instead of the global rank
        // frequency, and their total is capped at 20.
        val isFirst = SingleManager.getUserInfo().getQuotePermission(getMarket()) == 1
        getAdapter().setQuotePermission(firstTag)
        // Subscription waits 200 ms, so a quick follow-up loadData, such as one from rapid
        // scrolling, disposes this request before it subscribes. doFinally stops the refresh
        // spinner on completion, error or disposal.
        disposable = QuoteModelHelper.getQuoteManager().beginWatchStream(
            stream,
            (if (!isFirst) GlobalSettingManager.get().rankPallFreq else 0))
            .delaySubscription(200, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { finishRefresh() }
            .subscribe({ manager ->
                if (manager.isSuccessed) {
                    if (manager.singleRankInfo != null) {
                        // This drops a response for an older window. For example, a page starting
                        // at 30 that arrives after scrolling moved pageOffset to 35 is ignored.
                        if (manager.singleRank!!.from == pageOffset) {
                            // For example, a reported total of 150 becomes 20 when isFirst is
                            // true, and stays 150 otherwise.
                            totalCount = if (isFirst) Math.min(manager.singleRank!!.total, 20) else manager.singleRank!!.total
                            getAdapter().setPageData(pageOffset, totalCount, manager.singleRank!!.datas.map {
                                QuoteBean("MARGIN_ALL", it)
                            })
                        }
                    }
                    // The state view follows what the adapter holds. A successful response with
                    // nothing new still shows the list if earlier rows exist.
                    if (getAdapter().itemCount > 0) {
                        mViewBinding.stateLayout.showSuccessView()
                    } else {
                        mViewBinding.stateLayout.showEmptyView()
                    }
                } else {
                    // On an unsuccessful result, existing rows stay visible. With no rows, a
                    // connected network shows the error view and no connection shows the timeout
                    // view.
                    if (getAdapter().itemCount > 0) {
                        mViewBinding.stateLayout.showSuccessView()
                    } else if (NetUtil.isNetWorkConnected(mActivity)) {
                        mViewBinding.stateLayout.showErrorView()
                    } else {
                        mViewBinding.stateLayout.showTimeoutView()
                    }
                }
            }) {
                if (getAdapter().itemCount > 0) {
                    mViewBinding.stateLayout.showSuccessView()
                } else if (NetUtil.isNetWorkConnected(mActivity)) {
                    mViewBinding.stateLayout.showErrorView()
                } else {
                    mViewBinding.stateLayout.showTimeoutView()
                }
                // Stream errors use the same view choice, then also show a toast and log the
                // message.
                Tip.showToast(R.string.network_error)
                YXLog.e(TAG, it.localizedMessage)
            }
    }

    // Moves the watched page by 5 rows when the visible range nears either edge of it.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // With 30 or fewer rows in total, the whole list fits one page and the window never
            // moves.
            if (totalCount <= getPageSize()) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            var offset = pageOffset
            val start = pageOffset
            val end = pageOffset + getPageSize()
            val firstPos = layoutManager.findFirstVisibleItemPosition()
            val lastPos = layoutManager.findLastVisibleItemPosition()
            // Example with pageOffset 30, so the window is rows 30 to 60. Scrolling down with the
            // last visible row at 56 gives 60 − 56 = 4 ≤ 5, so the offset becomes 35. Scrolling up
            // with the first visible row at 33 gives 33 − 30 = 3 ≤ 5, so the offset becomes 25.
            // Moving up requires start > 0, and every step is 5.
            offset = if (start > 0 && firstPos - start <= 5 && dy < 0) {
                start - 5
            } else if (end - lastPos <= 5 && dy > 0) {
                start + 5
            } else {
                start
            }
            // The stream is rebuilt only when the window actually moves, not on every scroll
            // event.
            if (pageOffset != offset) {
                pageOffset = offset
                loadData()
            }
        }
    }
}
