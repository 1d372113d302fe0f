/*
 * Shows a live-updating ranked list of ETF quotes for one category, with a horizontal row of
 * sub-category tabs above it. Intent extras become the `stock` (market plus sub-category code) in
 * initBaseData. initBaseView wires the views and calls loadData, which fetches the sub-categories
 * once, rebuilds `tabItems` with an "all" tab first, and only then calls reloadData. reloadData
 * subscribes to a pushed rank stream for the currently selected tab and replaces the inherited
 * `stockList` on each accepted push. A tab click swaps `stock`, resets paging and calls reloadData
 * again, so `stock`, `tabItems` and `selectedIndex` must stay in step.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.utils.StateLayoutHelper
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.Check
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.constant.ConstCode
import com.yx.quote.domainmodel.stream.MultipleRankStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max

import etf.EtfTitleBean

import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Paging state (`firstIndex`, `pageSize`, `totalCount`), sort state and the quote subscription
 * `disposable` come from BaseStockRandListActivity.
 */
class ETFRankActivity : BaseStockRandListActivity() {
    /**
     * Resolved lazily on first access, so it must not be read before the content view is set.
     */
    private val tabLayout: RecyclerView by lazy { findViewById(R.id.tab_layout) }
    companion object {
        /**
         * The four extras are read back by initBaseData; `secondCategoryCode` becomes the stock
         * code, and an empty one means the whole first category is ranked.
         */
        @JvmStatic
        fun start(
            context: Context,
            market: String,
            firstCategoryName: String,
            firstCategoryCode: String,
            secondCategoryCode: String
        ) {
            context.startActivity(Intent(context, ETFRankActivity::class.java).apply {
                putExtra("key_intent_market", market)
                putExtra("key_intent_first_name", firstCategoryName)
                putExtra("key_intent_first_code", firstCategoryCode)
                putExtra("key_intent_second", secondCategoryCode)
            })
        }
    }
    private var slimAdapter: SlimAdapter? = null
    /**
     * After loadData, index 0 holds the "all" tab and the sub-categories follow in server order;
     * `selectedIndex` points into this list.
     */
    private val tabItems = ArrayList<EtfTitleBean>()

    private var selectedIndex = 0
    private var firstCategoryName: String? = null
    private var firstCategoryCode: String? = null
    /**
     * Market and code of the selected tab; an empty code means the "all" tab, which ranks by
     * `firstCategoryCode` instead.
     */
    private var stock: Stock? = null
    private var stateHelper: StateLayoutHelper? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_rank_etf
    }

    override fun initBaseData() {
        super.initBaseData()
        /* 接收数据 */
        stock = Stock.newStock(
            intent.getStringExtra("key_intent_market") ?: "us",
            intent.getStringExtra("key_intent_second") ?: ""
        )
        firstCategoryCode = intent.getStringExtra("key_intent_first_code")

        // finish() does not stop this method, so later setup still runs; loadData skips all work
        // when `firstCategoryCode` is empty.
        if (firstCategoryCode == null || stock == null) {
            finish()
        }
        firstCategoryName = intent.getStringExtra("key_intent_first_name") ?: ""
    }

    override fun initBaseView() {
        super.initBaseView()
        // Tells the rank adapter the list holds US quotes.
        if (stock?.isUSStock == true) {
            adapter.setUsStock(true)
        }
        titleBar = findViewById(R.id.title_bar)
        titleBar.title = firstCategoryName//标题
        titleBar.leftRightView.setOnClickListener { onBackClick(it) }//关闭页面
        val stateLayout = findViewById<View>(R.id.state_layout) as StateLayout
        stateLayout.setOnReloadListener { onReload() }//重新加载
        refreshLayout.setOnRefreshListener { onRefresh(it) }
        stateHelper = StateLayoutHelper.create(stateLayout)
        tabLayout.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Spacing by tab position: with 3 tabs, position 0 gets left 7dp and right 10dp, position
        // 1 gets right 10dp, and position 2 gets right 7dp. With a single tab, position 0 takes
        // the first branch only and the last check fails, so its right inset stays 0.
        tabLayout.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = UIUtil.dip2px(7f)//列表左间距
                } else if (parent.getChildLayoutPosition(view) == tabItems.size - 1) {
                    outRect.right = UIUtil.dip2px(7f)//列表右间距
                }
                if (parent.getChildLayoutPosition(view) != tabItems.size - 1) {
                    outRect.right = UIUtil.dip2px(10f)//标签右间距
                }
            }
        })
        // Each tab draws white text on the selected shape when `isSelected` is set, and accent
        // text on the unselected shape otherwise. Clicks go to onFilterClick with the bound bean.
        slimAdapter = SlimAdapter.create()
            .register(R.layout.item_rankt_tab, EtfTitleBean::class.java) { item, injector ->
                injector.text(R.id.tv_name, item.name)
                injector.textColor(
                    R.id.tv_name,
                    ResUtils.getColorFromTop(if (item.isSelected) R.color.white else R.color.colorAccent)
                )
                injector.background(
                    R.id.tv_name,
                    if (item.isSelected) R.drawable.shape_rank_filter_selected else R.drawable.shape_rank_filter_unselected
                )
                injector.itemView().setOnClickListener {
                    onFilterClick(item, it)
                }

            }
            .attachTo(tabLayout)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.iv_switch).setOnClickListener { onSwitchClick(it) }
        // The landscape switch is hidden when the feature strategy lacks OPTIONAL_LANDSCAPE.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_LANDSCAPE)) {
            findViewById<View>(R.id.iv_switch).visibility = View.GONE
        }
        // Only the tab fetch starts here; the quote subscription begins when that fetch succeeds.
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the title bar background and adds the status bar height to its top padding, so
        // the title sits below the status bar (isImmersiveStatusBar returns false).
        titleBar.titleBarLayout.background = null//设置背景颜色透明
        titleBar.setPadding(
            titleBar.paddingLeft,
            titleBar.paddingTop + UIUtil.getStatusBarHeight(this),
            titleBar.paddingRight,
            titleBar.paddingBottom
        )
    }

    /**
     * Runs only when the selected stock has a non-empty id; otherwise the current subscription is
     * left as it is.
     */
    override fun reloadData() {
        stock?.takeIf {
            !TextUtils.isEmpty(it.id)
        }?.let { mStock ->
            var delay: Long = 0
            // Any running subscription is disposed first, and the new one is delayed by 200 ms in
            // that case; a first subscription starts with no delay.
            if (disposable != null && !disposable!!.isDisposed) {
                disposable!!.dispose()
                delay = 200
            }
            adapter.setDelayQuote(false)
            adapter.setShowExtra(false)
            var permission = SingleManager.getUserInfo().getQuotePermission(mStock.market)
            // Push frequency is 0 for HK stocks when isPayPreTimes() holds; every other case uses
            // the global rank frequency.
            var pushFreq =
                if (SingleManager.getFeatureStrategy().isPayPreTimes()) {
                    if (stock?.isHKStock == true) {
                        0
                    } else {
                        GlobalSettingManager.get().rankPallFreq
                    }
                } else {
                    GlobalSettingManager.get().rankPallFreq
                }


            // An empty stock code (the "all" tab) ranks the first category's constituents;
            // otherwise it ranks the selected sub-category's constituents.
            val etfRankCode = if (TextUtils.isEmpty(mStock.code)) {
                ConstCode.getEtfFirstConsCode(firstCategoryCode)
            } else
                ConstCode.getEtfSecondConsCode(mStock.code)
            // Sort direction is 0 for ascending and 1 otherwise. Permission 1 with a non-empty
            // `industry` takes the first branch, sends 0 and marks quotes delayed. Permission 1
            // with an empty `industry` takes the second branch, which also rewrites it to 0.
            // Permission 3 is passed through unchanged.
            val stream =
                if (permission < 2 && !TextUtils.isEmpty(industry)) {
                    adapter.setDelayQuote(true)
                    QuoteManager.buildMultipleRankStream(
                        mStock.market,
                        etfRankCode,
                        sortType,
                        if (sortAscending) 0 else 1,
                        firstIndex,
                        pageSize,
                        0,
                        0
                    )

                } else {
                    if (permission <= 1) {
                        adapter.setDelayQuote(true)
                        permission = 0//如果用户权限为一级，则用0权限推送的方式进行更新数据
                    }
                    QuoteManager.buildMultipleRankStream(
                        mStock.market,
                        etfRankCode,
                        sortType,
                        if (sortAscending) 0 else 1,
                        firstIndex,
                        pageSize,
                        0,
                        permission
                    )
                }
            //监听实时推送
            disposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, pushFreq)
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // On a failed push the refresh spinner stops. An empty list switches to the
                    // no-network or error view; a populated list is kept and only gets a toast
                    // when offline. Returning false keeps the failure out of map.
                    if (!it.isSuccessed) {
                        YXLog.e(TAG, it.error.toString())
                        refreshLayout.finishRefresh()
                        if (stockList.isEmpty()) {
                            if (!NetUtil.isNetWorkConnected(this)) {
                                stateHelper?.showNoNetwork()
                            } else {
                                stateHelper?.showError()
                            }
                        } else {
                            //如果没网络则提示错误信息
                            if (!NetUtil.isNetWorkConnected(this)) {
                                Tip.showCopiedToast(R.string.network_error)
                            }
                        }
                        return@filter false
                    }
                    true
                }
                //丢弃与当前起始位置不符的数据
                .filter {
                    // Pushes whose start position differs from the current `firstIndex` belong to
                    // an earlier page or tab and are dropped; the empty view is shown only if
                    // nothing has loaded yet.
                    if (it.singleRankInfo == null || it.singleRank.from != firstIndex) {
                        if (stockList.isEmpty()) {
                            stateHelper?.showEmpty()
                        }
                        return@filter false
                    }
                    return@filter true
                }
                .map { listStream ->
                    stockList = ArrayList<QuoteBean>()
                    // Each rank entry is wrapped with the rank code into a fresh list, so the
                    // previous `stockList` is replaced, not appended to.
                    listStream.singleRank.datas.forEach {
                        stockList.add(QuoteBean(listStream.singleRank.code, it))
                    }
                    // On first load the server total is used. Later pushes use at least 20: 5
                    // items give 20 and 30 items give 30.
                    totalCount = if (firstLoad) {
                        listStream.singleRank.total
                    } else {
                        max(20, stockList.size)
                    }
                    stockList
                }
                .subscribe({
                    // The adapter places the page at `firstIndex` within `totalCount` rows.
                    adapter.setRankData(firstIndex, totalCount, stockList)
                    //如果没数据显示空图
                    if (stockList.isNotEmpty()) {
                        stateHelper?.showContent()
                        if (stock?.isHKStock == true) {
                            QuoteAccessTracker.track("Market-HK-Stock ETF List")
                        }
                    } else {
                        stateHelper?.showEmpty()
                    }
                    refreshLayout.finishRefresh()
                }, {
                    // A stream error keeps existing content visible. With an empty list it shows
                    // the error view when online and the no-network view otherwise; the toast is
                    // shown in every case.
                    if (stockList.isNotEmpty()) {
                        stateHelper?.showContent()
                    } else if (NetUtil.isNetWorkConnected(this)) {
                        stateHelper?.showError()

                    } else {
                        stateHelper?.showNoNetwork()
                    }
                    Tip.showCopiedToast(R.string.network_error)
                    YXLog.e(TAG, it.localizedMessage)
                    refreshLayout.finishRefresh()
                })
        }
    }

    /**
     * 顶部筛选标签点击
     */
    private fun onFilterClick(detailTabBean: EtfTitleBean, view: View?) {

        // Moves `selectedIndex` to the tab whose code matches the clicked one and clears every
        // other tab's flag.
        tabItems.forEachIndexed { index, tabBean ->
            if (TextUtils.equals(tabBean.code, detailTabBean.code)) {
                selectedIndex = index//更新指示位置
            } else {
                tabBean.isSelected = false
            }
        }
        detailTabBean.isSelected = true//设置选中
        slimAdapter?.notifyDataSetChanged()
        // The "all" tab carries an empty code, which reloadData maps back to the first-category
        // rank code.
        stock = Stock.newStock(detailTabBean.market, detailTabBean.code)
        // Paging restarts at the top so the start-position filter in reloadData accepts the new
        // tab's first page.
        firstIndex = 0
        reloadData()
        // The scroll happens after reloadData, which only sets up an asynchronous subscription.
        tabLayout.smoothScrollToPosition(selectedIndex)//滚动指示位置

    }

    private fun onReload() {
        loadData()
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    override fun onRefresh(layout: RefreshLayout) {
        // The pull spinner is closed at once. loadData then refetches the tabs and, on success,
        // resubscribes the quotes.
        layout.finishRefresh()
        loadData()
    }

    private fun loadData() {
        if (Check.isNotEmpty(firstCategoryCode)) {
            //全部
            val permission = SingleManager.getUserInfo()
                .getQuotePermission(stock?.market)
            // Requests every sub-category of the first category at once: sort type 1, direction 1,
            // from 0, count Int.MAX_VALUE, at the user's quote permission.
            QuoteManager.buildMultipleRankStream(
                stock?.market, ConstCode.getEtfSecondCode(firstCategoryCode),
                1,
                1,
                0,
                Int.MAX_VALUE,
                0,
                permission
            ).let {
                // A one-shot request. When it fails or has no `rankInfoList`, the filters end it
                // with no success, so the tabs are left unchanged and reloadData is not called
                // from here.
                QuoteModelHelper.getQuoteManager().requestStream(it)
                    .filter { stream -> isStreamSuccess(stream) }
                    .filter { stream -> hasRankInfo(stream) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { stream ->
                        tabItems.clear()
                        // The "all" tab uses the same market as the current stock and an empty
                        // code.
                        val item = EtfTitleBean(
                            stock?.market, ResUtils.getStringFromTop(R.string.all),
                            ""
                        )
                        // "All" is selected when the current stock has an empty code or is null.
                        stock?.let {
                            if (TextUtils.isEmpty(it.getCode())) {
                                item.isSelected = true
                                selectedIndex = 0
                            }
                        } ?: let {
                            item.isSelected = true
                            selectedIndex = 0
                        }
                        tabItems.add(item)
                        // A sub-category is selected when its code equals the current stock code.
                        // Its index is shifted by one for the "all" tab, so a match at entry 2
                        // gives `selectedIndex` 3.
                        stream.singleRankInfo?.forEachIndexed { index, info ->
                            EtfTitleBean(
                                info.stock.market,
                                info.stock.name,
                                info.stock.code
                            ).apply {
                                if (TextUtils.equals(info.stock.code, stock?.getCode())) {
                                    isSelected = true//设置选中
                                    selectedIndex = index + 1
                                }
                                tabItems.add(this)
                            }
                        }

                    }.subscribe(object : MaybeNextObserver<MultipleRankStream>() {
                        // Runs on the main thread after doOnSuccess has rebuilt `tabItems`. It
                        // refreshes the tab row, scrolls to the selection and only then starts the
                        // quote stream.
                        override fun onSuccess(t: MultipleRankStream) {
                            super.onSuccess(t)
                            slimAdapter?.updateData(tabItems)
                            tabLayout.scrollToPosition(selectedIndex)
                            reloadData()
                        }

                    })
            }
        }
    }

    /**
     * Opens the landscape rank list. The plate code is chosen as in reloadData: the
     * second-category constituent code when the stock has a code, otherwise the first-category
     * code, which is also used when `stock` is null.
     */
    private fun onSwitchClick(view: View?) {
        startActivity(Intent(this, StockRankListLandActivity::class.java).apply {
            putExtra("market", stock?.market)
            val code = stock?.let { stockBean ->
                if (!TextUtils.isEmpty(stockBean.code)) {
                    ConstCode.getEtfSecondConsCode(
                        stockBean.code
                    )
                } else {
                    ConstCode.getEtfFirstConsCode(firstCategoryCode)
                }
            } ?: ConstCode.getEtfFirstConsCode(firstCategoryCode)

            putExtra("platecode", code)

        })
    }

    /**
     * Logs the stream error on failure; used as a filter in loadData.
     */
    private fun isStreamSuccess(stream: MultipleRankStream): Boolean {
        if (!stream.isSuccessed) {
            YXLog.e(TAG, stream.error.toString())
        }
        return stream.isSuccessed
    }

    private fun hasRankInfo(stream: MultipleRankStream): Boolean {

        // Only the presence of the list is checked; an empty list still passes and yields only the
        // "all" tab.
        return stream.rankInfoList != null
    }

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }

}
