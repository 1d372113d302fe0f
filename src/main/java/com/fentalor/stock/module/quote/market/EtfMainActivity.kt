/*
 * Shows a market's ETF categories as a three-column grid, with a full-width title row for each
 * category followed by that category's ETF items. The data comes from two chained rank requests.
 * The first lists the categories; each one seeds an entry in categoryMap and adds a second-stage
 * RankInfo built from the category code. The second request fills each category's list with items,
 * matched back to the category by a code suffix. updateList then flattens categoryMap into
 * etfList, which the adapter, the span lookup and ETFDecoration all read. reloadData disposes any
 * running chain before starting a new one, and onDestroy disposes it as well.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.market.view.ETFDecoration
import com.fentalor.stock.views.TitleBar
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.state.StateLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.constant.ConstCode
import com.yx.quote.domainmodel.stream.MultipleRankStream
import com.yx.quote.domainmodel.stream.bean.RankInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import bean.EtfItemBean
import etf.EtfTitleBean

class EtfMainActivity : BaseActivity() {
    private var disposable: Disposable? = null
    private lateinit var adapter: SlimAdapter
    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val stateLayout by lazy { findViewById<StateLayout>(R.id.state_layout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    /**
     * Holds EtfTitleBean and EtfItemBean objects in display order. This same instance is passed to
     * ETFDecoration, and the span lookup indexes it by adapter position.
     */
    private val etfList = arrayListOf<Any>()
    /**
     * Keyed by category code, and each value holds the category's EtfTitleBean at index 0. Being
     * linked, the map keeps the order of the first response. A repeated code replaces its list but
     * keeps its original position.
     */
    private val categoryMap = linkedMapOf<String, MutableList<Any>>()

    private var market: String = "us"

    override fun getLayoutId(): Int {
        return R.layout.activity_etf_main
    }

    override fun initBaseData() {
        super.initBaseData()
        // Falls back to "us" when the extra is absent, as it is when the activity is opened
        // through start.
        market = intent.getStringExtra("key_intent_market") ?: "us"
    }

    override fun initBaseView() {
        super.initBaseView()
        titleBar.leftRightView.setOnClickListener { this.finish() }
        refreshLayout.setOnRefreshListener {
            reloadData()
            // Refresh is finished at once, so the spinner stops before the request returns.
            it.finishRefresh()
        }
        stateLayout.setOnReloadListener {
            stateLayout.showLoadingView()
            reloadData()
        }
        recyclerView.addItemDecoration(ETFDecoration(etfList))
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Titles take all 3 spans and items take 1. A category with 5 items therefore
                // fills one title row, then a row of 3 items and a row of 2.
                return if (etfList[position] is EtfItemBean) 1 else 3
            }
        }
        recyclerView.layoutManager = layoutManager
        adapter = SlimAdapter.create().register(R.layout.layout_etf_title, EtfTitleBean::class.java) { data, injector ->
            injector.text(R.id.title_tag, data.etfName)
            injector.itemView().setOnClickListener {
                // A title tap passes an empty ETF code. An item tap passes its own code along with
                // its category name and category code.
                ETFRankActivity.start(this, market, data.etfName, data.etfCode, "")
            }
        }.register(R.layout.layout_etf_item, EtfItemBean::class.java) { data, injector ->
            injector.text(R.id.tv_etf_name, data.etfName)
            injector.itemView().setOnClickListener {
                ETFRankActivity.start(this, market, data.etfCategoryName, data.etfCategoryCode, data.etfCode)
            }
        }.attachTo(recyclerView)
        reloadData()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("key_title")?.let {
            titleBar.setTitle(it)
        }
        titleBar.titleBarLayout.background = null
        val statusHeight = UIUtil.getStatusBarHeight(this)
        // The title bar's top padding grows by the status-bar height.
        titleBar.setPadding(titleBar.paddingLeft, titleBar.paddingTop + statusHeight, titleBar.paddingRight, titleBar.paddingBottom)
    }

    override fun isImmersiveStatusBar(): Boolean = false

    override fun onDestroy() {
        cancelRequest()
        super.onDestroy()
    }


    private fun reloadData() {
        // Cancels the previous chain so that an older response cannot later overwrite the list.
        cancelRequest()
        val authorityLevel = SingleManager.getUserInfo().getQuotePermission(market)
        val top50RankInfo =
            RankInfo(market, "HOTETFFIRST_ALL", 1, 1, 0, Int.MAX_VALUE, 0, authorityLevel)
        val rankInfoFirst = arrayListOf<RankInfo>()
        rankInfoFirst.add(top50RankInfo)
        QuoteModelHelper.getQuoteManager().requestStream(
            QuoteManager.buildMultipleRankStream("etfMainActivity_1", rankInfoFirst)
        ).filter {
            // A failed or list-less response ends the chain empty. onSuccess is not called, and
            // onComplete shows the error view, whose tap reloads, when no list is shown yet.
            if (!it.isSuccessed) {
                YXLog.e(TAG, it.error.toString())
            }
            return@filter it.isSuccessed
        }.filter {
            return@filter it.rankInfoList != null
        }.flatMap {
            // Only the map is reset here. etfList keeps the old rows until updateList runs. If the
            // second stage fails, the screen keeps showing the previous items while the map holds
            // only titles.
            categoryMap.clear()
            val rankInfoSecond = arrayListOf<RankInfo>()
            it.rankInfoList.forEach { rankInfo ->
                rankInfo.datas.forEach { data ->
                    val etfTitleBean = EtfTitleBean(
                        data.stock.market,
                        data.stock.name,
                        data.stock.code
                    )
                    // Seeds each category with its title. Items are appended in the second stage.
                    categoryMap[data.stock.code] = mutableListOf<Any>(etfTitleBean)
                    rankInfoSecond.add(
                        RankInfo(
                            market, ConstCode.getEtfSecondCode(data.stock.code),
                            1, 1, 0, 6,
                            0, authorityLevel
                        )
                    )
                }
            }
            // The returned Maybe replaces the first response in the chain, so every later step
            // sees the second response.
            QuoteModelHelper.getQuoteManager()
                .maybeStream(QuoteManager.buildMultipleRankStream("etfMainActivity_2", rankInfoSecond))
        }.filter {
            if (!it.isSuccessed) {
                YXLog.e(TAG, it.error.toString())
            }
            return@filter it.isSuccessed
        }.filter {
            return@filter it.rankInfoList != null
        }.doOnSuccess {
            // Runs before observeOn, so it works on whichever thread the stream emits on. Only
            // updateList, after observeOn, touches views.
            it.rankInfoList.forEach { rankInfo ->
                // The category code is the last "_"-separated part of the rank code
                val codeArray = rankInfo.code.split("_")
                // For example, a rank code "A_B_C12" splits into three parts and gives "C12". A
                // code with no "_" is used whole. Ranks whose derived code is not a key in
                // categoryMap are skipped.
                val code = if (codeArray.size > 1) {
                    codeArray[codeArray.size - 1]
                } else {
                    rankInfo.code
                }
                categoryMap[code]?.let { list ->
                    val etfTitleBean = list[0] as EtfTitleBean
                    val categoryName = etfTitleBean.etfName
                    rankInfo.datas.forEach { data ->
                        list.add(
                            EtfItemBean(
                                categoryName, code, data
                            )
                        )
                    }
                }
            }
        }.observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : MaybeNextObserver<MultipleRankStream>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Kept so that cancelRequest, from reloadData or onDestroy, can stop this chain.
                disposable = d
            }

            override fun onSuccess(t: MultipleRankStream) {
                super.onSuccess(t)
                // Called on the main thread because of the observeOn above.
                updateList()
            }

            override fun onComplete() {
                if (etfList.isEmpty()) stateLayout.showErrorView()
            }

        })
    }

    fun cancelRequest() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }

    fun updateList() {
        stateLayout.showSuccessView()
        etfList.clear()
        // Entries come out in insertion order, each title followed by its items.
        categoryMap.entries.forEach {
            etfList.addAll(it.value)
        }
        adapter.updateData(etfList)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // No market or title extra is added, so the activity uses "us" and keeps the layout's
            // title.
            val intent = Intent(context, EtfMainActivity::class.java)
            context.startActivity(intent)
        }
    }


}
