/*
 * Shows the daily margin stock list for one market tab: it fetches the list, passes it to
 * IntraDayStockVM, and renders whatever the VM's stockList LiveData emits through
 * OptStockListAdapter. initBaseView wires the header sort toggle, pull-to-refresh, the
 * state-layout reload and the RecyclerView, then starts the first load. After each successful
 * load, and whenever scrolling stops, the slice of rows on screen is handed to the VM together
 * with the full list. The state layout switches between list, empty, timeout and error views
 * depending on the adapter contents and the last outcome. Tapping a row either returns the stock
 * to a search caller over the Rx bus or opens the stock detail screen.
 */
package com.fentalor.stock.module.quote.optional

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentIntradedayStockMarketBinding
import com.fentalor.stock.databinding.LayoutOptIntradedayStockMarketRowBinding
import com.fentalor.stock.module.quote.optional.adapter.OptStockListAdapter
import com.fentalor.stock.module.quote.optional.viewmodel.IntraDayStockVM
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.RecyclerStyler
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.hvscroll.ItemClickHelper
import com.fentalor.stock.views.hvscroll.ItemClickListener
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.quote.domainmodel.model.Stock
import app.ui.event.StockHolder
import java.net.SocketException
import java.net.SocketTimeoutException

class OptIntradayStockMarketFragment : BaseBindFragment<FragmentIntradedayStockMarketBinding>() {
    private val isSearch by lazy {
        arguments?.getBoolean(ARGS_IS_SEARCH, false) ?: false
    }
    private val listAdapter by lazy {
        OptStockListAdapter(mActivity)
    }

    /**
     * Assigned at the start of initBaseView, so every path that uses it has to run after that
     * point.
     */
    private lateinit var intraDayStockVM: IntraDayStockVM

    /**
     * Returns -1 when the layout manager is not a LinearLayoutManager, and updateVisibleStocks
     * treats -1 as nothing to report.
     */
    private fun findLastVisiblePosition(rv: RecyclerView): Int {
        val layoutManager = rv.layoutManager
        if (layoutManager is LinearLayoutManager) {
                return layoutManager.findLastVisibleItemPosition()
        }
        return -1
    }

    private fun findFirstVisiblePosition(rv: RecyclerView): Int {
        if (rv.layoutManager is LinearLayoutManager) {
            return (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        }
        return -1
    }

    private fun showLowLimitTip(view: View) {
        Tip.showDialogWithButton(
            mActivity,
            ResUtils.getStringFromTop(R.string.low_limit_balance_tips),
            { doNothing() },
            ResUtils.getStringFromTop(R.string.i_know)
        )
    }
    
    /**
     * 空方法，用于处理无操作的回调
     */
    private fun doNothing() {
    }

    override fun initBaseView(view: View) {
        // Scoped to this fragment, so each market tab gets its own VM instance.
        intraDayStockVM = ViewModelProvider(this)[IntraDayStockVM::class.java]
        mViewBinding.headerRow.apply {
            // The tag holds the sort state as an Int (0 none, 1 descending, 2 ascending), and
            // showSortTip casts it back to Int.
            this.sortView.tag = 0
            this.sortView.setOnClickListener {
                showSortTip(this, it)
            }
            this.lowLimitTipView.setOnClickListener {
                showLowLimitTip(it)
            }
        }
        mViewBinding.refreshLayout.setOnRefreshListener {
            onLoadData()
        }
        mViewBinding.stateLayout.setOnReloadListener {
            onLoadData()
        }
        initRecyclerView()
        // Observed with viewLifecycleOwner so that updates stop once the view is destroyed. Each
        // emission replaces the adapter data and refreshes the state view as a success.
        intraDayStockVM.stockList().observe(viewLifecycleOwner) {
            listAdapter.dataList = it
            updateLessNumCount(true, null)
        }
        onLoadData()
    }

    /**
     * Reloads on first show, on pull-to-refresh and on the reload action. The request is tied to
     * the fragment through bindToLifecycle.
     */
    private fun onLoadData() {
        TradeLoader
            .get()
            .queryDailyMarginStockList()
            .compose(bindToLifecycle())
            .subscribe(
                { rsp: BaseResponse<List<DailyMarginStockResp>> ->
                    mViewBinding.refreshLayout.finishRefresh()
                    if (rsp.isSuccess) {
                        rsp.data.apply {
                            // The VM receives the data before the empty check, so a null or empty
                            // result still reaches it. onEmptyData then runs, and the visible-row
                            // update is skipped.
                            intraDayStockVM.setStockList(this)
                            if (isNullOrEmpty()) {
                                intraDayStockVM.onEmptyData()
                                return@subscribe
                            }
                            // Visible positions are read 500 ms later, after the list has had a
                            // chance to lay out the new rows.
                            mViewBinding.recyclerView.postDelayed({
                                updateVisibleStocks(this)
                            }, 500)

                        }
                    } else {
                        // A failed response passes no throwable, so if no rows are already shown
                        // it ends on the error view rather than the timeout view.
                        updateLessNumCount(false, null)
                    }
                }
            ) { throwable: Throwable ->
                mViewBinding.refreshLayout.finishRefresh()
                // The throwable lets socket timeouts and socket errors show the timeout view
                // instead of the generic error view.
                updateLessNumCount(false, throwable)
            }
    }


    /**
     * Sends the VM the rows on screen plus the full list. For example, with 20 items where
     * positions 3 to 7 are visible, subList(3, 8) passes those 5 rows. A one-item list is passed
     * as both arguments.
     */
    private fun updateVisibleStocks(list: List<DailyMarginStockResp>?) {
        if (list.isNullOrEmpty()) return

        val firstVisible = findFirstVisiblePosition(mViewBinding.recyclerView)
        val lastVisible = findLastVisiblePosition(mViewBinding.recyclerView)

        // Either value is -1 when the layout manager is not linear or when no row is visible.
        if (firstVisible < 0 || lastVisible < 0) return

        if (list.size == 1) {
            intraDayStockVM.updateVisibleItems(list, list)
        } else if (lastVisible >= firstVisible) {
            intraDayStockVM.updateVisibleItems(
                list.subList(
                    firstVisible,
                    lastVisible + 1
                ), list
            )
        }
    }

    /**
     * Any type other than 1 or 2 falls back to the unsorted icon.
     */
    private fun getSortIcon(type: Int): Drawable? {
        // 0 不排序，1 降序，2 升序
        val icon = when (type) {
            1 -> ResUtils.getTopDrawable(R.drawable.ic_sort_desc)
            2 -> ResUtils.getTopDrawable(R.drawable.ic_sort_asc)
            else -> ResUtils.getTopDrawable(R.drawable.ic_sort_none)
        }
        icon?.setBounds(0, 0, DensityUtils.dp2px(6f), DensityUtils.dp2px(9f))
        return icon
    }

    private fun showSortTip(binding: LayoutOptIntradedayStockMarketRowBinding, anchorView: View) {
        val tag = binding.sortView.tag as Int
        // Cycles 0, 1, 2 and back again: from 2, (2 + 1) % 3 gives 0, which returns the list to
        // unsorted.
        val nextTag = (tag + 1) % 3
        binding.sortView.tag = nextTag
        binding.sortView.setCompoundDrawablesWithIntrinsicBounds(null, null, getSortIcon(nextTag), null)
        intraDayStockVM.setSortType(nextTag)
    }

    private fun initRecyclerView() {
        RecyclerStyler.setupHvsStyle(mViewBinding.recyclerView)
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(mViewBinding.recyclerView.context)
        mViewBinding.recyclerView.adapter = listAdapter
        mViewBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Acts only when scrolling settles, so the visible slice is recomputed once
                    // per scroll instead of on every frame.
                    RecyclerView.SCROLL_STATE_IDLE -> updateVisibleStocks(listAdapter.dataList)
                }
            }
        })

        listAdapter.setItemClickListener(object : ItemClickListener{
            override fun onItemClick(itemPosition: Int): Boolean {
                // The cast requires every adapter item to be a DailyMarginStockResp, and a null
                // stockCode is replaced with an empty string.
                val stockInfo = listAdapter.getItemAt(itemPosition) as DailyMarginStockResp
                if (isSearch) {
                    val stock = Stock.newStock(
                        stockInfo.lowerMarket,
                        stockInfo.stockCode ?: ""
                    )
                    // In search mode the chosen stock goes out as a StockHolder event and the host
                    // activity finishes, so the caller receives the pick over the bus.
                    SingleManager.getRxBus().post(StockHolder(stock))
                    requireActivity().finish()
                } else {
                    StockDetailActivity.launcher.startWithMarketCode(
                        mActivity, stockInfo.lowerMarket, stockInfo
                            .stockCode ?: ""
                    )
                }
                return true
            }

            override fun onItemLongClick(itemPosition: Int): Boolean {
                return ItemClickHelper.onItemLongClick(this, itemPosition)
            }
        })
    }

    /**
     * 更新空布局视图
     */
    private fun updateLessNumCount(
        isSuccess: Boolean,
        throwable: Throwable?,
    ) {
        // Existing rows always take precedence. With no rows, a success shows the empty view, and
        // a failure picks the timeout or error view from the throwable type, so a timeout with 10
        // rows on screen still shows the list.
        if (listAdapter.itemCount > 0) {
            mViewBinding.stateLayout.showSuccessView()
        } else if (isSuccess) {
            mViewBinding.stateLayout.showEmptyView()
        } else if (throwable is SocketTimeoutException || throwable is SocketException) {
            mViewBinding.stateLayout.showTimeoutView()
        } else {
            mViewBinding.stateLayout.showErrorView()
        }
    }

    companion object {
        private const val ARGSMARKET = "argsMarket"
        private const val ARGS_IS_SEARCH = "ARGS_IS_SEARCH"

        fun newInstance(market: String, isSearch: Boolean): OptIntradayStockMarketFragment {
            return OptIntradayStockMarketFragment().apply {
                arguments = bundleOf(ARGSMARKET to market, ARGS_IS_SEARCH to isSearch)
            }
        }
    }
}
