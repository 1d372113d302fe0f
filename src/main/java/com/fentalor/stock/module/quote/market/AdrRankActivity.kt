package com.fentalor.stock.module.quote.market

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteTagBean
import com.fentalor.stock.databinding.ActivityAdrListBinding
import com.fentalor.stock.module.quote.market.adapter.AdrAdapter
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
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * The HK stocks that have an ADR (route adr?market=hk), each with its ADR's figures, as AHRankActivity
 * pages the AH rank: a window of pageSize rows starting at from, moved in steps of 5 rows as the list
 * scrolls, sorted by the HK stock's change.
 */
class AdrRankActivity : BaseBindActivity<ActivityAdrListBinding>() {
    private var sortAscending = false
    private var total = 0

    private var refreshDisposable: Disposable? = null
    private var from = 0
    private val marketType = "ADR_ALL"
    private val pageSize = 30
    private val adapter: AdrAdapter by lazy { AdrAdapter(this) }

    private fun updateSortIcon() {
        mViewBinding.tvSort.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ResUtils.getTopDrawable(if (sortAscending) R.drawable.ic_sort_asc else R.drawable.ic_sort_desc),
            null
        )
    }

    private fun loadData() {
        YXLog.e(TAG, "request: $from")
        var delay: Long = 0
        // As in AHRankActivity: a new request cancels the running stream and starts 200 ms later.
        if (refreshDisposable != null) {
            refreshDisposable!!.dispose()
            delay = 200
        }
        val level = SingleManager.getUserInfo().getQuotePermission("hk")
        // Any hk quote permission of 1 or below is sent as 0.
        val permission = if (level <= 1) 0 else level
        val isLevel1 = level == 1
        // The sort direction is sent as 0 for ascending and 1 for descending; sort type 1 is the change.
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
                            // A reply for an older window is dropped.
                            if (multipleRankStream.getSingleRankInfo() != null && multipleRankStream.getSingleRank().getFrom() == from) {
                                total = multipleRankStream.getSingleRank().getTotal()
                                // A level-1 user sees at most 20 rows.
                                if (isLevel1) {
                                    total = min(total, 20)
                                }
                                adapter.updateData(
                                    from,
                                    total,
                                    permission,
                                    multipleRankStream.getSingleRankInfo()!!.map { QuoteTagBean("", it) }
                                )
                            }
                            if (adapter.getItemCount() > 0) {
                                mViewBinding.statusLayout.showSuccessView()
                            } else {
                                mViewBinding.statusLayout.showEmptyView()
                            }
                        } else {
                            showFailure()
                        }
                    },
                    { throwable: Throwable ->
                        showFailure()
                        Tip.showCopiedToast(R.string.network_error)
                        YXLog.e(TAG, throwable.localizedMessage)
                    }
                )
    }

    /** Loaded rows stay on screen; with none, the error view shows when the network is up and the timeout view when it is down. */
    private fun showFailure() {
        if (adapter.getItemCount() > 0) {
            mViewBinding.statusLayout.showSuccessView()
        } else if (NetUtil.isNetWorkConnected(this)) {
            mViewBinding.statusLayout.showErrorView()
        } else {
            mViewBinding.statusLayout.showTimeoutView()
        }
    }

    protected override fun initBaseView() {
        super.initBaseView()
        mViewBinding.titleBar.setTitle(ResUtils.getStringFromTop(R.string.hk_adrs))
        mViewBinding.statusLayout.setOnReloadListener {
            mViewBinding.statusLayout.showLoadingView()
            loadData()
        }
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
        adapter.linkHeader(mViewBinding.titleScroll)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // As in AHRankActivity: within 5 rows of the window's end (or start) the window moves by 5.
                if (total > pageSize) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    var first = from
                    val last = from + pageSize
                    val dispFirst = layoutManager.findFirstVisibleItemPosition()
                    val dispLast = layoutManager.findLastVisibleItemPosition()

                    if (first > 0 && dispFirst - first <= 5 && dy < 0) {
                        first -= 5
                    } else if (last - dispLast <= 5 && dy > 0) {
                        first += 5
                    }
                    if (from != first) {
                        from = first
                        loadData()
                    }
                }
            }
        })
    }

    /**
     * The stream is rebuilt every time the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }
}
