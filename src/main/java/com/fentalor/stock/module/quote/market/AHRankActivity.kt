/*
 * Shows a live, paged ranking of the "AH_ALL" list in the "hk" market, watching only a window of
 * pageSize rows at a time. loadData cancels the previous subscription and builds a rank stream for
 * the current window, sort direction and quote permission. Results go into the adapter, and the
 * status layout switches between success, empty, error and timeout views. The scroll listener
 * moves the window start `from` in steps of 5 and calls loadData again. Sort toggling,
 * pull-to-refresh, reload and onResume all reload, sharing from, total, sortAscending and
 * refreshDisposable.
 */
package com.fentalor.stock.module.quote.market

import com.yx.quote.domainmodel.model.secu.SecuID
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityAhListBinding
import com.fentalor.stock.module.quote.market.adapter.AHRankAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.stream.MultipleRankStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min

class AHRankActivity : BaseBindActivity<ActivityAhListBinding>() {
    /**
     * Starts as false (descending); it is sent to the stream builder as 0 for ascending and 1 for
     * descending, and it also picks the icon in updateSortIcon.
     */
    private var sortAscending = false
    /**
     * Row count from the last response whose start matched `from`, capped at 20 for level-1 users;
     * the scroll listener pages only while this exceeds pageSize.
     */
    private var total = 0

    /**
     * Holds the current watch subscription; loadData disposes it before subscribing again, so only
     * one window is watched at a time.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Start index of the requested window; the scroll listener moves it by 5, and responses for
     * any other start are ignored.
     */
    private var from = 0
    private val marketType = "AH_ALL"
    private val pageSize = 30
    private val adapter: AHRankAdapter by lazy { AHRankAdapter(this) }

    /**
     * The drawable goes in the third slot, which is the right-hand side in
     * setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom).
     */
    private fun updateSortIcon() {
        mViewBinding.tvSort.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ResUtils.getTopDrawable(if (sortAscending) R.drawable.ic_sort_asc else R.drawable.ic_sort_desc),
            null
        )
    }

    private fun loadData() {
        YXLog.e(TAG,"request: $from")
        var delay: Long = 0
        // The first call subscribes at once; a later call cancels the old stream and waits 200 ms
        // before the new subscription starts.
        if (refreshDisposable != null) {
            refreshDisposable!!.dispose()
            delay = 200
        }
        val rawPermission = SingleManager.getUserInfo().getQuotePermission("hk")
        var permission = rawPermission
        // Permission 1 or lower is sent as 0, and the raw value is kept for the level-1 check;
        // e.g. raw 1 gives permission 0 and isLevel1 true, while raw 2 stays 2.
        if (permission <= 1) {
            permission = 0
        }
        val singleStream: MultipleRankStream = QuoteManager.buildMultipleRankStream(
            "hk",
            marketType,
            1,
            if (sortAscending) 0 else 1,
            from,
            pageSize,
            0,
            permission
        )
        // Level-1 users watch with interval 0; everyone else uses rankPallFreq from the global
        // settings.
        val isLevel1 =
            rawPermission == 1
        refreshDisposable =
            QuoteModelHelper.getQuoteManager().beginWatchStream(
                singleStream,
                if (isLevel1) 0 else GlobalSettingManager.get().rankPallFreq
            )
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { mViewBinding.refreshLayout.finishRefresh() }
                .subscribe(
                    { multipleRankStream: MultipleRankStream ->
                        if (multipleRankStream.isSuccessed) {
                            // Only a reply for the current window is applied, so a late reply for
                            // an old window cannot overwrite newer rows; e.g. if from moved from
                            // 30 to 35, a reply with from 30 is dropped.
                            if (multipleRankStream.getSingleRankInfo() != null && multipleRankStream.getSingleRank().getFrom() == from) {
                                total = multipleRankStream.getSingleRank().getTotal()
                                //一档用户最多只能看20条
                                if (isLevel1) {
                                    // E.g. a reported total of 150 becomes 20 for a level-1 user.
                                    total = min(total, 20)
                                }
                                adapter.updateData(
                                    from,
                                    total,
                                    permission,
                                    multipleRankStream.getSingleRankInfo() ?: ArrayList()
                                )
                            }
                            // This runs even when the reply was dropped above, so the view
                            // reflects what the adapter already holds.
                            if (adapter.getItemCount() > 0) {
                                mViewBinding.statusLayout.showSuccessView()
                            } else {
                                mViewBinding.statusLayout.showEmptyView()
                            }
                        } else {
                            // A failed reply keeps any rows on screen; with no rows, the error
                            // view shows when the network is up and the timeout view when it is
                            // down.
                            if (adapter.getItemCount() > 0) {
                                mViewBinding.statusLayout.showSuccessView()
                            } else if (NetUtil.isNetWorkConnected(this)) {
                                mViewBinding.statusLayout.showErrorView()
                            } else {
                                mViewBinding.statusLayout.showTimeoutView()
                            }
                        }
                    },
                    { throwable: Throwable ->
                        if (adapter.getItemCount() > 0) {
                            mViewBinding.statusLayout.showSuccessView()
                        } else if (NetUtil.isNetWorkConnected(this)) {
                            mViewBinding.statusLayout.showErrorView()
                        } else {
                            mViewBinding.statusLayout.showTimeoutView()
                        }
                        // Unlike the unsuccessful-reply branch, a thrown error also shows a toast
                        // and logs the message.
                        Tip.showCopiedToast(R.string.network_error)
                        YXLog.e(TAG, throwable.localizedMessage)
                    }
                )
    }

    protected override fun initBaseView() {
        super.initBaseView()
        mViewBinding.titleBar.setTitle(ResUtils.getStringFromTop(R.string.stock_ah))
        // Reload shows the loading view first; loadData's own callbacks replace it once a reply
        // arrives.
        mViewBinding.statusLayout.setOnReloadListener {
            mViewBinding.statusLayout
                .showLoadingView()
            loadData()
        }
        // Flipping the order reloads the same window start, because `from` is not reset here.
        mViewBinding.tvSort.setOnClickListener { view: View? ->
            sortAscending = !sortAscending
            updateSortIcon()
            loadData()
        }
        updateSortIcon()
        mViewBinding.refreshLayout.setOnRefreshListener {
            loadData()
        }
        val mRecyclerView = mViewBinding.recyclerView
        mRecyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        mRecyclerView.setAdapter(adapter)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // With a total of one page or less, there is nothing to page, so scrolling never
                // reloads.
                if (total > pageSize) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    var first = from
                    val last = from + pageSize
                    val dispFirst = layoutManager.findFirstVisibleItemPosition()
                    val dispLast = layoutManager.findLastVisibleItemPosition()

                    // Example with from 30 (last 60): scrolling up with dispFirst 33 gives 33 - 30
                    // = 3 ≤ 5, so first becomes 25; scrolling down with dispLast 56 gives 60 - 56
                    // = 4, so first becomes 35.
                    if (first > 0 && dispFirst - first <= 5 && dy < 0) {
                        first -= 5
                    } else if (last - dispLast <= 5 && dy > 0) {
                        first += 5
                    }
                    // Reload only when the window actually moved; otherwise every scroll pixel
                    // would restart the stream.
                    if (from != first) {
                        from = first
                        YXLog.e(
                            TAG,
                            "first = $from" + " 、dispFirst = $dispFirst" + " 、dispLast = $dispLast"
                        )
                        loadData()
                    }

                }
            }
        })
        // Builds the stock id list from all adapter rows, skipping null rows and null ids, so the
        // detail page can open at the tapped position; with no ids it opens only the tapped stock.
        // position must be non-null here.
        adapter.clickCallback = com.yx.basic.common.callback.OnCommonCallback2 { stock, position ->

            val dataList = ArrayList<String>()
            dataList.addAll(adapter.dataList.mapNotNull {
                it?.stockId
            })
            if (dataList.isNullOrEmpty()) {
                StockDetailActivity.launcher.startWithSecuId(this,stock as SecuID?);
            } else {
                StockDetailActivity.launcher.startWithStockList(this,dataList, position!!);
            }

        }
    }

    /**
     * Nothing in initBaseView calls loadData, so the first load comes from here, and each return
     * to the foreground reloads the current window.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }
}
