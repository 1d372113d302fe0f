/*
 * Shows a sortable, paged quote rank list for one market and one pre-market or after-hours rank
 * code, fed by a watched stream from the quote manager. Header clicks change sortType and
 * descending, and scrolling moves offset; each change calls loadRank. loadRank disposes the
 * previous watch before starting a new one, so at most one stream feeds the adapter. A response is
 * applied only if it starts at the current offset, and it also drives the status view. Becoming
 * visible starts a real-time load, and becoming hidden stops the stream.
 */
package com.fentalor.stock.module.quote.market

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.databinding.FragmentPreAfterStockBinding
import com.fentalor.stock.module.quote.market.adapter.PreAfterStockAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.hvscroll.ItemClickListener
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import format.QuoteFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.trello.rxlifecycle4.android.FragmentEvent
import theme.ThemeManager
import sort.SortStateUtil
import java.util.concurrent.TimeUnit

class PreAfterStockFragment : BaseBindFragment<FragmentPreAfterStockBinding>(),
    LandTitleContainer.TitleStateListener {

    /**
     * Falls back to "hk" when newInstance was not used or the argument is missing.
     */
    private val market: String by lazy {
        arguments?.getString(KEY_MARKET) ?: "hk"
    }
    private val code: String by lazy {
        arguments?.getString(KEY_TYPE) ?: "USPRE_ALL"
    }
    /**
     * Row count reported by the last accepted response. While it is at most pageSize, scrolling
     * never moves the window.
     */
    private var total = 0

    /**
     * Maps a header tag to its icon: 0 is none, 1 is the desc icon, 2 is the asc icon.
     */
    private fun createSortDrawable(sort: Int): Drawable {
        return when (sort) {
            0 -> ResUtils.getDrawable(mActivity, R.drawable.ic_sort_none)
            1 -> ResUtils.getDrawable(mActivity, R.drawable.ic_sort_desc)
            2 -> ResUtils.getDrawable(mActivity, R.drawable.ic_sort_asc)
            else -> ResUtils.getDrawable(context!!, R.drawable.ic_sort_none)
        }.apply {
            setBounds(0, 0, UIUtil.dip2px(6f), UIUtil.dip2px(9f))
        }
    }

    /**
     * First row index requested from the stream. The scroll listener changes it, and the response
     * check compares against it.
     */
    @Volatile
    private var offset = 0

    /**
     * Starts as sort type 1 ascending, matching the header state set up in onViewCreated.
     */
    private var sortType = 1
    private var descending = false

    val pageSize = 30
    private lateinit var adapter: PreAfterStockAdapter
    private var watchDisposable: Disposable? = null

    override fun getLayoutId() = R.layout.fragment_pre_after_stock

    /**
     * Slides the requested window by 5 rows when the visible rows come within 5 of either edge.
     * Example: with offset 0, limit is 30; scrolling down until lastIndex is 25 gives 30 - 25 = 5,
     * so offset becomes 5 and a reload starts.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (total <= pageSize) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            var offs = offset
            val limit = offset + pageSize
            val firstIndex = layoutManager.findFirstVisibleItemPosition()
            val lastIndex = layoutManager.findLastVisibleItemPosition()
            // The upward move needs offset above 0 and a negative dy, so the window never moves
            // back past the first row.
            if (offs > 0 && (firstIndex - offs <= 5) && dy < 0) {
                offs -= 5
            } else if ((limit - lastIndex <= 5) && dy > 0) {
                offs += 5
            }
            // Reloads only when the window actually moved, not on every scroll event.
            if (offset != offs) {
                offset = offs
                loadRank(true)
            }
        }
    }

    companion object {
        private const val KEY_MARKET = "key_market"
        private const val KEY_TYPE = "KEY_US_PRE_AFTER"

        fun newInstance(market: String, code: String): Fragment {
            return PreAfterStockFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_MARKET, market)
                    putString(KEY_TYPE, code)
                }
            }
        }
    }

    /**
     * Index 0 is ignored, and the click loop below never attaches a listener to header child 0. A
     * sort value of 2 means descending.
     */
    override fun onStateChanged(index: Int, sort: Int) {
        if (index == 0) {
            return
        }
        sortType = SortStateUtil.toSortType(index)
        descending = sort == 2
        loadRank(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only "USPRE_ALL" gets pre-market header labels. Any other code gets after-hours labels.
        if ("USPRE_ALL" == code) {
            mViewBinding.titleBar.tvClosePrice.setText(R.string.pre_close_price)
            mViewBinding.titleBar.tvRoc.setText(R.string.pre_roc)
        } else {
            mViewBinding.titleBar.tvClosePrice.setText(R.string.after_close_price)
            mViewBinding.titleBar.tvRoc.setText(R.string.after_roc)
        }

        mViewBinding.statusView.setOnReloadListener {
            mViewBinding.statusView.showLoadingView()
            loadRank(true)
        }

        mViewBinding.refreshLayout.setOnRefreshListener {
            loadRank(true)
        }

        // Header children from index 1 are sort columns. Each child's tag holds its sort state: 0
        // none, 1 or 2 active.
        val count = mViewBinding.titleBar.sortContainer.childCount
        for (i in 1 until count) {
            val child = mViewBinding.titleBar.sortContainer.getChildAt(i)
            child.tag = 0
            child.setOnClickListener {
                // Toggles the state: tag 0 or 2 becomes 1, and tag 1 becomes 2. A column's first
                // click always gives 1.
                val sort = (it.tag as Int) % 2 + 1
                val realSortType = i
                val titleCount = mViewBinding.titleBar.sortContainer.childCount
                // Resets every other column's tag to 0, so only the clicked column shows a sort
                // icon.
                for (j in 1 until titleCount) {
                    val childSort = mViewBinding.titleBar.sortContainer.getChildAt(j)
                    childSort.tag = if (j == realSortType) sort else 0
                    if (childSort is TextView) {
                        childSort.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, createSortDrawable(childSort.tag as Int), null
                        )
                    }
                }
                onStateChanged(realSortType, sort)
            }
        }

        // Marks column 1 as active with tag 1 at start, since descending is still false. sortType
        // is not changed here.
        val childSort = mViewBinding.titleBar.sortContainer.getChildAt(1) as TextView
        childSort.tag = if (descending) 2 else 1
        childSort.setCompoundDrawablesWithIntrinsicBounds(
            null, null, createSortDrawable(childSort.tag as Int), null
        )

        adapter = PreAfterStockAdapter(mActivity, code).apply {
            setItemClickListener(RankItemClickListener(this, this@PreAfterStockFragment))
        }
        mViewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(mActivity)
            addItemDecoration(
                SimpleListDividerDecorator(
                    ThemeManager.getDrawable(mActivity, R.drawable.line_divider), true
                )
            )
            adapter = this@PreAfterStockFragment.adapter
            addOnScrollListener(scrollListener)
        }

        // Only "USAFT_ALL" loads immediately. Other codes get their first data from
        // onVisibleChange, refresh, reload or a sort click.
        if ("USAFT_ALL" == code) {
            loadRank(false)
        }
    }

    /**
     * Opens the detail screen with every stock id currently in the adapter, positioned at the
     * clicked row. Returns true even when the index has no item.
     */
    class RankItemClickListener(
        private val adapter: PreAfterStockAdapter,
        private val fragment: PreAfterStockFragment
    ) : ItemClickListener {

        override fun onItemClick(index: Int): Boolean {
            adapter.getItemOrNull(index)?.apply {
                // The id list follows adapter order, so indexOf gives the clicked row's position
                // in that list.
                ArrayList(adapter.datas.map {
                    it.quoteInfo.stockId
                }).let {
                    StockDetailActivity.launcher.startWithStockList(
                        fragment.mActivity, it, adapter.datas.indexOf(this)
                    )
                }
            }
            return true
        }
    }

    /**
     * realTime picks the push interval: the global rank frequency, or 0 for a single-shot load.
     * Disposing the old watch first stops stale pages from arriving after a sort or scroll change.
     */
    private fun loadRank(realTime: Boolean) {
        watchDisposable?.dispose()
        // Permission levels of 1 or below are sent as 0, and the adapter is given the same level.
        val quoteLv = SingleManager.getUserInfo().getQuotePermission(market).let {
            if (it <= 1) 0 else it
        }
        // Direction is sent as 0 when descending and 1 otherwise.
        val stream = QuoteManager.buildMultipleRankStream(
            market,
            code,
            sortType,
            if (descending) 0 else 1,
            offset,
            pageSize,
            0,
            quoteLv
        )
        adapter.setQuoteLevel(quoteLv)
        // The 200 ms delay lets rapid successive calls, such as during scrolling, dispose a stream
        // before it subscribes. The stream is bound to fragment DESTROY.
        watchDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(
            stream, if (realTime) GlobalSettingManager.get().rankPallFreq else 0
        ).delaySubscription(200, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs on completion, error or disposal, so a pull-to-refresh spinner always
                // stops.
                mViewBinding.refreshLayout.finishRefresh()
            }.subscribe({
                if (it.isSuccessed) {
                    if (it.singleRankInfo != null) {
                        // Drops responses for an older offset, for example when the window moved
                        // while a request was in flight.
                        if (it.singleRank.from == offset) {
                            total = it.singleRank.total
                            adapter.updateData(offset, total, ArrayList<QuoteBean>().apply {
                                addAll(it.singleRank.datas.map {
                                    QuoteBean("MARGIN_ALL", it)
                                })
                            })
                        }
                    }
                    if (adapter.itemCount > 0) {
                        mViewBinding.statusView.showSuccessView()
                        // Sends the host activity the time of the first row, flagged 0 for
                        // pre-market and 1 otherwise.
                        if (mActivity is PreAfterStockActivity && it.singleRankInfo != null
                            && it.singleRank.datas.isNotEmpty()
                        ) {
                            (mActivity as PreAfterStockActivity).updateQuoteTime(
                                QuoteFormatter.formatQuoteTimeHms(it.singleRank.datas[0]),
                                if ("USPRE_ALL" == code) 0 else 1
                            )
                        }
                    } else {
                        mViewBinding.statusView.showEmptyView()
                    }
                } else {
                    // A failed response keeps any rows already shown. With no rows, a connected
                    // device shows the error view and a disconnected one shows the timeout view.
                    if (adapter.itemCount > 0) {
                        mViewBinding.statusView.showSuccessView()
                    } else {
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            mViewBinding.statusView.showErrorView()
                        } else {
                            mViewBinding.statusView.showTimeoutView()
                        }
                    }
                }

            }, {
                // Uses the same status handling as a failed response, and also shows a network
                // error toast and logs the message.
                if (adapter.itemCount > 0) {
                    mViewBinding.statusView.showSuccessView()
                } else {
                    if (NetUtil.isNetWorkConnected(mActivity)) {
                        mViewBinding.statusView.showErrorView()
                    } else {
                        mViewBinding.statusView.showTimeoutView()
                    }
                }
                Tip.showCopiedToast(R.string.network_error)
                YXLog.e(TAG, it.localizedMessage)
            })
    }

    /**
     * Hiding the fragment stops the watch but keeps the current rows, so showing it again reloads
     * from the same offset and sort.
     */
    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        if (isVisibleToUser) {
            loadRank(true)
        } else {
            watchDisposable?.dispose()
        }
    }

}
