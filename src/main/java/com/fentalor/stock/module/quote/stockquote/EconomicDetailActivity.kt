/*
 * Shows how one broker's holding ratio in a stock has changed over time, one broker at a time,
 * with a chart, a holdings list and a live quote header. initBaseView reads the stock, a starting
 * broker index and the broker list from the intent and hands them to EconomicDetailViewModel. It
 * then sets up the title, arrows, chart and list, and starts the first load. Results come back
 * through three LiveData streams: quote info goes to the header, history goes to the chart and
 * list, and an integer load state goes to the mb state view. The quote subscription follows
 * onResume and onPause.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import chart.HistoryChartAdapter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityEconomicDetailBinding
import com.fentalor.stock.module.quote.stockquote.adapter.EconomicHoldAdapter
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse
import com.fentalor.stock.module.quote.view.PullUpListener
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem
import com.fentalor.stock.module.quote.view.economic.EconomicView
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import format.BrokerManager
import format.QuoteFormatter
import java.util.Locale
import theme.ThemeManager

/**
 * 券商占比详情页
 * 用于显示券商对某个股票的持仓比例变化历史
 */
class EconomicDetailActivity : BaseBindActivity<ActivityEconomicDetailBinding>() {

    /**
     * Assigned in setupViewModel, which must run before every other setup step because they all
     * read it.
     */
    lateinit var viewModel: EconomicDetailViewModel

    /**
     * Assigned in setupRecyclerView. updateHistory uses it, so history must not be delivered
     * before that setup has run.
     */
    lateinit var adapter: EconomicHoldAdapter
    /**
     * Wraps the zok chart and receives each history response. Only setupChart creates it;
     * resetChart reuses it.
     */
    private lateinit var chartAdapter: HistoryChartAdapter

    /**
     * 更新左右箭头按钮状态和券商名称
     */
    private fun updateArrowButtons() {
        // 获取券商名称
        val brokerName = BrokerManager.getInstance().getBrokerName(viewModel.getCurrentBroker().brokerCode)

        // Falls back to a default string when the broker code has no known name.
        mViewBinding.zen.text = if (brokerName.isNullOrEmpty()) ResourceUtil.getStringFromTop(R.string.stock_value_default) else brokerName
        // Both arrows start out enabled, then the arrow at each edge is dimmed. Index 0 dims
        // previous, and the last index dims next. With a single broker, size - 1 is 0, so both are
        // dimmed.
        mViewBinding.hye.setImageResource(R.drawable.arrow_pre_enable)
        mViewBinding.tcd.setImageResource(R.drawable.arrow_next_enable)

        // Night mode swaps in disabled drawables. Day mode keeps the enabled drawables and greys
        // them with a tint instead.
        if (ThemeManager.getInstance().isNightMode()) {
            if (viewModel.getCurrentIndex() == 0) {
                mViewBinding.hye.setImageResource(R.drawable.arrow_pre_disable)
            }
            if (viewModel.getCurrentIndex() == viewModel.getBrokerList().size - 1) {
                mViewBinding.tcd.setImageResource(R.drawable.arrow_next_disable)
            }
        }
        else {
            // 默认颜色为白色
            mViewBinding.hye.imageTintList = ResourceUtil.getColorStateList(this, R.color.white)
            mViewBinding.tcd.imageTintList = ResourceUtil.getColorStateList(this, R.color.white)

            // 禁用状态置灰
            if (viewModel.getCurrentIndex() == 0) {
                mViewBinding.hye.imageTintList = ResourceUtil.getColorStateList(this, R.color.textColorSecond_light)
            }
            if (viewModel.getCurrentIndex() == viewModel.getBrokerList().size - 1) {
                mViewBinding.tcd.imageTintList = ResourceUtil.getColorStateList(this, R.color.textColorSecond_light)
            }
        }
    }

    private fun setupArrowClicks() {
        // Runs before any click so the starting broker's name and arrow states are shown at once.
        updateArrowButtons()

        mViewBinding.hye.setOnClickListener {
            // false moves to the previous broker and true to the next.
            switchBroker(false)
        }

        mViewBinding.tcd.setOnClickListener {
            switchBroker(true)
        }
    }

    private fun setupChart() {
        // The chart is cleared before the adapter is attached, so nothing from an earlier setup
        // remains.
        mViewBinding.zok.clear()
        chartAdapter = HistoryChartAdapter(mViewBinding.zok)
        mViewBinding.zok.setStock(viewModel.stock)
        mViewBinding.zok.setAutoHideCrossLine(true)
        mViewBinding.zok.setHardwareAccelerationEnabled(false)
        mViewBinding.zok.setTextHeight(UIUtil.dip2px(20f))
        mViewBinding.zok.setOnKLineListener(object : EconomicView.KLineListener {
            // A page is requested only while the load state is 1. State 0 means a load is running,
            // so a fast scroll does not send duplicate requests. Example: end = 15, hasMore =
            // true, state = 1 triggers a load-more call.
            override fun onScrollRange(start: Int, end: Int, total: Int, scrollLeft: Boolean) {
                // 接近左端且还有更多数据时加载下一页
                if (end <= 20 && viewModel.getHistoryLiveData().value?.isHasMore == true && viewModel.getLoadStateLiveData().value == 1) {
                    viewModel.loadData(isLoadMore = true)
                }
            }

            override fun onCrossChanged(
                index: Int,
                current: EconomicHistoryItem?,
                prev: EconomicHistoryItem?,
                hide: Boolean
            ) {
                // A null item means the cross line is gone, so the tooltip szo is hidden.
                if (current == null) {
                    mViewBinding.szo.visibility = View.GONE
                } else {
                    val layoutParams = mViewBinding.szo.layoutParams as ConstraintLayout.LayoutParams
                    // When hide is true the tooltip is anchored to the chart's end edge, otherwise
                    // to its start edge. The opposite constraint is unset first so the tooltip is
                    // never bound to both edges at once.
                    if (hide) {
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                        layoutParams.endToEnd = mViewBinding.zok.id
                    } else {
                        layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        layoutParams.startToStart = mViewBinding.zok.id
                    }
                    // Assigning the params back is what applies the changed constraints.
                    mViewBinding.szo.layoutParams = layoutParams
                    mViewBinding.szo.visibility = View.VISIBLE
                    mViewBinding.szo.setCrossData(current)
                }
            }
        })
    }

    private fun setupTitle() {
        mViewBinding.yt.text = viewModel.stock.name
        // For example, code "600000" with market "sh" shows as "600000.SH".
        mViewBinding.mhu.text = "${viewModel.stock.code}.${viewModel.stock.market.uppercase(Locale.getDefault())}"
    }

    private fun setupRecyclerView() {
        mViewBinding.pio.layoutManager = LinearLayoutManager(this)
        adapter = EconomicHoldAdapter(this)
        mViewBinding.pio.adapter = adapter

        // 添加上拉加载更多监听
        mViewBinding.pio.addOnScrollListener(object : PullUpListener() {
            override fun onPullUp() {
                // Uses the same guard as the chart scroll: more data must exist and the last load
                // must have succeeded.
                if (viewModel.getHistoryLiveData().value?.isHasMore == true && viewModel.getLoadStateLiveData().value == 1) {
                    // 加载更多数据
                    viewModel.loadData(isLoadMore = true)
                }
            }
        })
    }

    private fun updateHistory(data: EconomicHistoryResponse?) {
        // A null response is ignored, so the chart and list keep whatever they showed before.
        if (data == null) return

        // 使用 DateUtil 格式化日期: yyyyMMddHHmmssSSS -> yyyy-MM-dd
        val dateStr = DateUtil.changeDateFormat(viewModel.getUpdateTime().toString(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd")
        val format = ResourceUtil.getStringFromTop(R.string.broker_percent_update_tip)
        // The localized tip is filled with the formatted update date.
        mViewBinding.shm.text = String.format(format, dateStr)

        // The chart gets the whole response, while the list is filled from the view model's hold
        // list rather than from this response.
        chartAdapter.setData(data)
        adapter.setDataList(viewModel.getHoldList())
    }

    private fun setupViewModel(stock: Stock?, initialBrokerCodeIndex: Int, economicList: MutableList<com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse.Economic>?) {
        // initData runs before any observer is attached, so the view model holds the stock and
        // broker list before it emits anything.
        viewModel = ViewModelProvider(this)[EconomicDetailViewModel::class.java].also { vm ->
            vm.initData(
                stock = stock!!,
                brokerCodeIndex = initialBrokerCodeIndex,
                economicList = economicList!!
            )
        }

        viewModel.quoteInfoLiveData.observe(this) { quoteInfo ->
            bindQuoteInfo(quoteInfo)
        }

        viewModel.getHistoryLiveData().observe(this) { data ->
            updateHistory(data)
        }

        viewModel.getLoadStateLiveData().observe(this) { state ->
            showState(state)
        }
    }

    /**
     * 0 is loading, 1 is success, 2 is error and 3 is empty. Any other value, null included,
     * leaves the state view unchanged.
     */
    private fun showState(it: Int?) {
        when (it) {
            0 -> {
                mViewBinding.mb.showLoadingView()
            }

            1 -> {
                mViewBinding.mb.showSuccessView()
            }

            2 -> {
                mViewBinding.mb.showErrorView()
            }

            3 -> {
                mViewBinding.mb.showEmptyView()
            }
        }
    }

    // ==================== 交互逻辑 ====================
    /**
     * 切换券商
     */
    private fun switchBroker(isNext: Boolean) {
        // The screen is reset only when changeBroker returns true; otherwise nothing changes.
        if (viewModel.changeBroker(isNext)) {
            updateArrowButtons()
            resetChart()
            // The last time is set to zero before the fresh load, so the new broker's first
            // request does not carry the previous broker's value.
            viewModel.setLastTime(0L)
            viewModel.loadData(isLoadMore = false)
        }
    }

    /** --UI展示和更新-- 行情 */
    private fun bindQuoteInfo(quoteInfo: QuoteInfo?) {
        // 现价
        mViewBinding.dwh.apply {
            // All three views read the same quoteInfo, which may be null, through QuoteFormatter.
            text = QuoteFormatter.formatNowPrice(quoteInfo)
            setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo))
        }
        // 涨跌
        mViewBinding.zp.apply {
            text = QuoteFormatter.formatChangeSigned(quoteInfo)
            // The change and change rate share getRocColor, while the price uses
            // getDayChangeColor.
            setTextColor(QuoteFormatter.getRocColor(quoteInfo))
        }
        // 涨跌幅
        mViewBinding.tkq.apply {
            text = QuoteFormatter.formatRoc(quoteInfo)
            setTextColor(QuoteFormatter.getRocColor(quoteInfo))
        }
    }

    /**
     * Unlike setupChart, this keeps the existing chartAdapter and its listener and only clears the
     * chart and sets the stock again.
     */
    private fun resetChart() {
        // 清空图表并重新设置股票
        mViewBinding.zok.clear()
        mViewBinding.zok.setStock(viewModel.stock)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_economic_detail
    }

    override fun initBaseView() {
        super.initBaseView()

        // These keys must match the ones written in start.
        val stock = intent.getParcelableExtra<Stock>("key_stock") //股票详情
        var initialBrokerCodeIndex = intent.getIntExtra("KEY_BROKER_INDEX", 0)
        val economicList: MutableList<com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse.Economic>? =
            intent.getParcelableArrayListExtra("KEY_ECONOMIC_LIST")

        // Without a stock the activity closes before any view model or view setup happens.
        if (stock == null) {
            finish()
            return
        }

        // 初始化ViewModel
        setupViewModel(stock, initialBrokerCodeIndex, economicList!!)

        // 设置股票信息
        setupTitle()

        // 设置箭头按钮点击事件
        setupArrowClicks()

        // 初始化图表
        setupChart()

        // 初始化RecyclerView
        setupRecyclerView()

        // 设置重试回调
        mViewBinding.mb.setOnReloadListener {
            // 清除之前的数据
            mViewBinding.zok.clearData()
            // 重新请求数据
            viewModel.loadData(isLoadMore = false)
        }

        // 加载数据
        viewModel.loadData(isLoadMore = false)
    }

    override fun onPause() {
        super.onPause()
        // The quote subscription is dropped and refreshing stops while the screen is not in front.
        viewModel.unsubscribeQuote()
        viewModel.stopRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPause: the subscription is renewed each time the screen returns.
        viewModel.subscribeQuote()
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            stock: Stock?,
            initialBrokerCodeIndex: Int,
            economicList: ArrayList<com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse.Economic>
        ) {
            // A null stock means nothing is launched and no error is raised.
            if (stock != null) {
                val intent = Intent(context, EconomicDetailActivity::class.java)
                intent.putExtra("key_stock", stock)
                intent.putExtra("KEY_BROKER_INDEX", initialBrokerCodeIndex)
                // The list is sent as a parcelable ArrayList and read back under the same key in
                // initBaseView.
                intent.putParcelableArrayListExtra("KEY_ECONOMIC_LIST", economicList)
                context.startActivity(intent)
            }
        }
    }

}
