/*
 * Shows a paged, polled ranking list of quotes for one market, sorted by a column the user picks
 * in the title container. A window of pageSize rows starting at offset is requested from a watched
 * rank stream, and scrolling slides that window in steps of 5. Each new request replaces the old
 * subscription, and replies whose start index no longer matches offset are dropped. Mapped rows go
 * into items and total, which the adapter and state layout then render.
 */
package com.fentalor.stock.module.quote.market

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.databinding.FragmentRankRocBinding
import com.fentalor.stock.module.quote.market.adapter.RankByRocAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.stream.MultipleRankStream
import math.MathUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 涨跌幅榜 榜单
 */
open class RankByRocFragment : RankFragment<FragmentRankRocBinding>() {
    private var adapter: RankByRocAdapter? = null

    private var recyclerView: RecyclerView? = null

    private var disposable: Disposable? = null
    /**
     * Row count of the whole ranking as reported by the last accepted reply; the scroll listener
     * only pages when it exceeds pageSize.
     */
    private var total = 0
    /**
     * False requests direction flag 1 from the stream, true requests 0; set when the title
     * container reports status 2.
     */
    private var reversed = false


    /**
     * Start index of the requested window; written by the scroll listener and reloadData, and
     * compared against each reply's from index to drop stale replies.
     */
    @Volatile
    private var offset = 0
    private var titleContainer: LandTitleContainer? = null
    private val pageSize = 30

    private var useServerTotal = true

    private var sortType = 1

    /**
     * Replaced by a new list on every accepted reply rather than cleared, so the adapter gets a
     * fresh list each time.
     */
    private var items = ArrayList<QuoteBean>()

    private var marketCode = "hs"
    private var isNorth = true
    private var stateLayout: StateLayout? = null

    companion object {
        /**
         * Arguments stored here are read back in getBundleData with the same keys and the same
         * defaults.
         */
        fun newInstance(market: String, isNorth: Boolean): RankByRocFragment {
            val fragment = RankByRocFragment()
            val bundle = Bundle()
            bundle.putString("market", market)
            bundle.putBoolean("isNorth", isNorth)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        marketCode = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun getLayoutId() = R.layout.fragment_rank_roc
    override fun reloadData() {
        // Moving back to the top of the list goes with resetting the window to offset 0.
        offset = 0
        recyclerView?.scrollToPosition(0)
        loadRank()
    }

    override fun initBaseView(view: View) {

        titleContainer = view.findViewById(R.id.ll_container)

        titleContainer?.apply {
            registerListener()
            setDoubleStatus(true)
            reSetChildState(1, 1)
            // Each column tap maps the column index to a server sort type, stores the direction
            // and starts a fresh request.
            setChangeListener { index, status ->
                setSortType(index)
                reversed = status == 2
                loadRank()
            }
        }


        stateLayout = view.findViewById(R.id.state_view)
        stateLayout?.setOnReloadListener {
            stateLayout?.showLoadingView()
            loadRank()
        }
        recyclerView = view.findViewById(R.id.recycler_view)
        adapter = RankByRocAdapter(mActivity)

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@RankByRocFragment.adapter
            addOnScrollListener(scrollListener)
        }
        view.findViewById<View>(R.id.iv_switch).setOnClickListener {
            val intent = Intent(mActivity, StockRankListLandActivity::class.java)
            intent.putExtra("market", marketCode)
            intent.putExtra("platecode", getPlateCode())
            startActivity(intent)
        }

        // Every UserInfo event on the bus reloads, because loadRank reads the quote permission
        // from the user info each time.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<UserInfo>() {
                override fun onNext(t: UserInfo) {
                    super.onNext(t)
                    loadRank()
                }

            })
        titleContainer?.addExternalView(view.findViewById<TextView>(R.id.title_name))
        titleContainer?.registerListener()
    }

    override fun onVisibleChange(isUnshow: Boolean) {
        super.onVisibleChange(isUnshow)
        // True starts polling via loadRank; false disposes the running stream so no polling
        // continues.
        if (isUnshow) {
            loadRank()
        } else {
            disposable?.dispose()
        }
    }

    private var scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // With at most one page of rows there is nothing to slide.
            if (total <= pageSize) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            var start = offset
            var end = offset + pageSize

            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

            // Example: offset 30 gives window 30..60; scrolling down with last visible row 56 (60
            // - 56 <= 5) moves start to 35 and reloads. Offsets only move in steps of 5 from 0, so
            // start > 0 keeps start - 5 from going negative.
            if (start > 0 && firstVisibleItemPosition - start <= 5 && dy < 0) {
                start -= 5
            } else if (end - lastVisibleItemPosition <= 5 && dy > 0) {
                start += 5
            }

            if (offset != start) {
                offset = start
                loadRank()
            }
        }
    }


    fun getAdapter() = adapter

    fun getStateLayout() = stateLayout

    @SuppressLint("CheckResult")
    private fun loadRank() {
        var delay = 0L
        // A stream still running is disposed first, and the new subscription is then held back 200
        // ms.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
            delay = 200
        }
        adapter?.setSelectionEnabled(false)
        adapter?.setHasMore(false)
        val authCode: Int = SingleManager.getUserInfo().getQuotePermission(marketCode)
        //行情刷新间隔
        val pollRate = GlobalSettingManager.get().getRankPallFreq()
        val size = pageSize
        // Permission 1 or lower enables adapter selection and sends 0 as the permission argument;
        // higher values are passed through.
        if (authCode <= 1) {
            adapter?.setSelectionEnabled(true)
        }
        val rankStream = QuoteManager.buildMultipleRankStream(
            marketCode,
            getPlateCode(),
            sortType,
            if (!reversed) 1 else 0,
            offset,
            size,
            0,
            if (authCode > 1) authCode else 0
        )
        // The stream polls at pollRate, is bound to the fragment lifecycle and delivers on the
        // main thread, so the filters below can touch views directly.
        disposable = QuoteModelHelper.getQuoteManager().beginWatchStream(rankStream, pollRate)
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .compose(this@RankByRocFragment.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // Failed replies never reach the subscriber. Without rows the state layout shows a
                // timeout view when offline or an error view otherwise; with rows only an offline
                // toast appears.
                if (!it.isSuccessed) {
                    YXLog.e(TAG, it.error.toString())
                    if (items.size == 0) {
                        if (!NetUtil.isNetWorkConnected(mActivity)) {
                            stateLayout?.showTimeoutView()
                        } else {
                            stateLayout?.showErrorView()
                        }
                    } else if (!NetUtil.isNetWorkConnected(mActivity)) {
                        Tip.showCopiedToast(R.string.network_error)
                    }
                    return@filter false
                }
                return@filter true
            }
            .filter {
                // A reply without rank info falls through to the empty-state check and is dropped.
                if (it.singleRankInfo == null) {
                    // 没有数据，可以直接处理
                } else {
                    //若是有数据，首先对比索引信息，判断是否为最新请求的信息，若不是的话就放弃此次刷新
                    if (it.singleRank.from == offset) {
                        return@filter true
                    }
                }
                if (items.size == 0) {
                    stateLayout?.showEmptyView()
                }
                return@filter false
            }
            .map { return@map mapRankItems(it) }
            .subscribe({
                // Rows are handed over with the current offset and total so the adapter can place
                // them inside the full ranking.
                adapter?.setData(offset, total, items)
                if (items.size > 0) {
                    stateLayout?.showSuccessView()
                } else {
                    stateLayout?.showEmptyView()
                }
            }, {
                // Stream errors keep existing rows visible, otherwise pick error or timeout view
                // by connectivity; every error also shows a toast and is logged.
                if (items.size > 0) {
                    stateLayout?.showSuccessView()
                } else if (NetUtil.isNetWorkConnected(mActivity)) {
                    stateLayout?.showErrorView()

                } else {
                    stateLayout?.showTimeoutView()
                }
                Tip.showCopiedToast(R.string.network_error)
                YXLog.e(TAG, it.localizedMessage)
            })
    }

    /**
     * 处理接口数据
     * @return ArrayList<QuoteBean>
     */
    private fun mapRankItems(data: MultipleRankStream): ArrayList<QuoteBean> {
        // Builds one QuoteBean per rank entry with the rank's code and sets total; the caller then
        // reads items and total from the fields.
        items = ArrayList()
        val rankInfo = data.singleRank.datas
        for (any in rankInfo) {
            items.add(QuoteBean(data.singleRank.code, any))
        }
        total = if (useServerTotal) data.singleRank.total else MathUtils.clamp(20, items.size)
        return items
    }

    fun getMarket(): String {
        return marketCode
    }

    /**
     * Open so subclasses can request other plates; any market code not listed gets an empty plate
     * code.
     */
    protected open fun getPlateCode(): String {
        return when (marketCode) {
            "hs" -> "CONNECT_ALL"
            "sh" -> "SHHK_ALL"
            "sz" -> "SZHK_ALL"
            "hk" -> "HKCONNECT_ALL"
            else -> ""
        }
    }

    /**
     * Translates the title container's column index into the sort type sent to the server; indexes
     * outside 0..14 leave sortType unchanged.
     */
    private fun setSortType(index: Int) {
        when (index) {
            0 -> sortType = 2
            1 -> sortType = 1
            2 -> sortType = 4
            3 -> sortType = 12
            4 -> sortType = 15
            5 -> sortType = 5
            6 -> sortType = 62
            7 -> sortType = 16
            8 -> sortType = 10
            9 -> sortType = 20
            10 -> sortType = 14
            11 -> sortType = 11
            12 -> sortType = 21
            13 -> sortType = 61
            14 -> sortType = 40
        }

    }
}
