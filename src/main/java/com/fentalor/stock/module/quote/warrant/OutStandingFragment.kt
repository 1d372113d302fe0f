/*
 * Shows the bull/bear outstanding breakdown for one chosen stock: a header with a live quote, two
 * filter pop-ups for price range and date, a ratio bar and a list of cells. Assigning stock raises
 * pendingLoad. When the fragment becomes visible, it refreshes the header, fetches the filter
 * options if pendingLoad is set, and starts the quote stream. The filter fetch picks default
 * selections and, through onSelected, triggers loadOutStanding, which fills the bar and the list
 * via renderData. requestDispose holds the one in-flight request and streamDispose the quote
 * subscription, and both are dropped when the fragment is hidden.
 */
package com.fentalor.stock.module.quote.warrant

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse
import com.fentalor.stock.module.quote.warrant.view.OutStandingRatioView
import com.fentalor.stock.module.quote.warrant.view.SimpleFilterPop
import com.fentalor.stock.utils.ClickThrottle
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.PercentRatioBar
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream

import com.trello.rxlifecycle4.android.FragmentEvent

import app.ui.event.WarrantOrderEvent

import format.QuoteFormatter
import format.SecuIdChecker

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import collection.CollectionUtils

import kotlin.math.pow

class OutStandingFragment : BaseFragment(), SimpleFilterPop.SelectListener {

    /**
     * Fed with bullRatio and bearRatio, and its buy and sell colors are set again from
     * QuoteFormatter.getColorForChange on each visible change.
     */
    var percentBar: PercentRatioBar? = null
    var stateLayout: StateLayout? = null
    var nameView: TextView? = null
    private var stockCodeView: TextView? = null
    var delayView: TextView? = null
    var priceView: TextView? = null
    var changeView: TextView? = null
    var rocView: TextView? = null

    var dateView: TextView? = null
    var priceRangeView: TextView? = null

    private var stockLayout: View? = null
    private var filterLayout: View? = null

    private var updateTimeView: TextView? = null

    private var bullView: View? = null
    private var bearView: View? = null
    private var recyclerView: RecyclerView? = null
    var priceFilterPop: SimpleFilterPop? = null
    var datePop: SimpleFilterPop? = null
    private var popLine: View? = null

    /**
     * One slot shared by the filter fetch and the outstanding fetch, so starting either disposes
     * whatever is still pending in it.
     */
    private var requestDispose: Disposable? = null
    /**
     * Stored in onSubscribe so disposeStream can end the quote subscription when the fragment is
     * hidden or before it resubscribes.
     */
    var streamDispose: Disposable? = null
    /**
     * True while the filter options need fetching; the stock setter sets it, and the filter fetch
     * clears it when it returns, whether it succeeds or fails.
     */
    var pendingLoad: Boolean = false

    // Setting a new stock marks the filters for reloading on the next visible change
    var stock: Stock? = null
        set(value) {
            field = value
            pendingLoad = true
        }

    /**
     * Chosen date as a yyyyMMddHHmmss number, passed unchanged to getOutStanding.
     */
    private var selectedDate: Long = 0
    /**
     * Chosen price as a scaled integer, where the real price is selectedPrice / 10^priceBase, e.g.
     * 25000 with priceBase 3 gives 25.0.
     */
    private var selectedPrice = 0
    /**
     * Decimal exponent of the scaled prices in the filter response, also used by cell taps to
     * build the price bounds.
     */
    var priceBase = 0

    private var adapter: SlimAdapter? = null

    private val warrantLoader = WarrantLoader()
    /**
     * Adapter rows: String title rows and CellBean rows, rebuilt on each renderData call.
     */
    private val items = arrayListOf<Any>()

    override fun getLayoutId() = R.layout.fragment_outstanding
    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        view?.findViewById<TextView>(R.id.warrant_search_tv)?.let { searchTv ->
            searchTv.text = getString(R.string.search_out_standing_hint)
            searchTv.setOnClickListener {
                if (ClickThrottle.isIntervalElapsed()) {
                    WarrantStockSearchActivity.launch(mActivity, 1, false, null, 100)
                }
            }
        }
        stockLayout = view?.findViewById<View>(R.id.layout_stock)?.apply {
            setOnClickListener {
                // stock!! relies on this layout being GONE while stock is null, which
                // updateStockHeader enforces.
                StockDetailActivity.launcher.startWithSecuId(mActivity, stock!!)
            }
        }
        nameView = view?.findViewById(R.id.tv_stock_name)
        stockCodeView = view?.findViewById(R.id.tv_stock_code)
        delayView = view?.findViewById(R.id.tv_delay)
        priceView = view?.findViewById(R.id.tv_price)
        changeView = view?.findViewById(R.id.tv_change)
        rocView = view?.findViewById(R.id.tv_roc)
        popLine = view?.findViewById<View>(R.id.v_line_pop)

        /**
         * 筛选框内容
         */
        filterLayout = view?.findViewById(R.id.layout_filter)
        stateLayout = view?.findViewById<StateLayout>(R.id.layout_state)?.apply {
            // Retries both the filter fetch and the quote stream, since either one can put up the
            // error view.
            setOnReloadListener {
                loadFilters()
                subscribeQuote()
            }
        }
        priceRangeView = view?.findViewById<TextView>(R.id.tv_price_range)?.apply {
            setOnClickListener {
                // The selected state marks the label as open, and onDismiss of the matching pop
                // clears it 50 ms later.
                it.isSelected = !it.isSelected
                priceFilterPop?.showAsDropDown(popLine)
            }
        }
        dateView = view?.findViewById<TextView>(R.id.tv_duo_date)?.apply {
            setOnClickListener {
                it.isSelected = !it.isSelected
                datePop?.showAsDropDown(popLine)
            }
        }
        updateTimeView = view?.findViewById(R.id.tv_update_time)

        //牛熊街货占比
        percentBar = view?.findViewById(R.id.percent_bar)
        bullView = view?.findViewById(R.id.v_bull)
        bearView = view?.findViewById(R.id.v_bear)

        //列表内容
        recyclerView = view?.findViewById(R.id.list_view)
        recyclerView?.layoutManager = LinearLayoutManager(mActivity) //创建线性布局
        adapter = SlimAdapter.create()
                .register(R.layout.item_outstanding_title, String::class.java) { item: String, injector: IViewInjector ->
                    injector.text(R.id.tv_title, item)
                    // Position 0 is the description row, drawn smaller on a transparent
                    // background, while the later title row (the close-price summary) gets the
                    // divider color.
                    injector.textSize(R.id.tv_title, if (injector.itemPosition == 0) 10 else 12)
                    injector.findViewById<TextView>(R.id.tv_title).setBackgroundColor(ResUtils.getColorFromTop(if (injector.itemPosition == 0) R.color.transparent else R.color.dividerColor))
                }
                .register(R.layout.item_outstanding_ratio, OutStandingResponse.CellBean::class.java) { bean: OutStandingResponse.CellBean, injector: IViewInjector ->
                    injector.findViewById<OutStandingRatioView>(R.id.tv_content).mBean = bean
                    // A cell tap posts a WarrantOrderEvent with type 4 when callPutFlag is 4 and
                    // type 3 otherwise, carrying the cell's lower and upper price strings scaled
                    // by priceBase.
                    injector.clicked(R.id.tv_content) {
                        //轮证筛选
                        SingleManager.getRxBus().post(WarrantOrderEvent(if (bean.callPutFlag != 4) 3 else 4, bean.getPrcLowerStr(priceBase), bean.getPrcUpperStr(priceBase)))
                    }
                }.attachTo(recyclerView)

        priceFilterPop = object : SimpleFilterPop(mActivity, null, this) {
            override fun getItemText(o: Any): String {
                return (o as Int).let {
                    // Items are scaled integers. With priceBase 3, 25000 shows as 25HKD, and 25500
                    // also shows as 25HKD because values of 1 or more are truncated to an int,
                    // while 500 shows as 0.5HKD.
                    val priceFloat = it / (10.0.pow(priceBase.toDouble()))
                    (if (priceFloat >= 1) (priceFloat).toInt().toString() else "$priceFloat") + "HKD"
                }
            }

            override fun onDismiss() {
                priceRangeView?.postDelayed({ priceRangeView?.isSelected = false }, 50)
            }
        }
        datePop = object : SimpleFilterPop(mActivity, null, this) {
            override fun getItemText(o: Any): String {
                return (o as Long).let {
                    // Items are yyyyMMddHHmmss numbers, shown as yyyy-MM-dd plus a weekday name
                    // that is looked up from the value times 1000.
                    DateUtil.changeDateFormat("$it", "yyyyMMddHHmmss", "yyyy-MM-dd") + "(" + DateUtil.getQuoteTimeWeekName(it * 1000) + ")"
                }
            }

            override fun onDismiss() {
                dateView?.postDelayed({ dateView?.isSelected = false }, 50)
            }
        }
    }

    /**
     * When visible, it refreshes the header, fetches filters only if the stock changed since the
     * last fetch, reapplies the bull/bear colors and resubscribes quotes. When hidden, it cancels
     * the pending request and the quote stream, so nothing updates off screen.
     */
    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        if (isVisibleToUser) {
            updateStockHeader()
            if (pendingLoad) {
                loadFilters()
            }
            percentBar?.buyColor = QuoteFormatter.getColorForChange(1.0)
            percentBar?.sellColor = QuoteFormatter.getColorForChange(-1.0)
            bullView?.setBackgroundColor(QuoteFormatter.getColorForChange(1.0))
            bearView?.setBackgroundColor(QuoteFormatter.getColorForChange(-1.0))
            subscribeQuote()
        } else {
            disposeRequest()
            disposeStream()
        }
    }

    /**
     * 加载牛熊街货筛选条件
     */
    private fun loadFilters() {
        if (stock == null) {
            stateLayout?.showEmptyView()
            stateLayout?.showEmptyView()
            // With no stock, it empties both pops and resets both labels to their plain titles so
            // no stale selection stays on screen.
            priceFilterPop?.setItems(CollectionUtils.emptyList<Any>())
            datePop?.setItems(CollectionUtils.emptyList<Any>())
            priceRangeView?.text = ResUtils.getStringFromTop(R.string.call_price_range)
            dateView?.text = ResUtils.getStringFromTop(R.string.type_date)
            return
        }
        stateLayout?.showLoadingView()
        // Drops any earlier fetch so that an older response cannot overwrite these options.
        disposeRequest()
        requestDispose = warrantLoader.getOutStandingRange(stock!!.code, stock!!.market)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(
                { o ->
                    pendingLoad = false
                    // Both range and date must be non-empty. A success that fails this check shows
                    // the empty view, and a failure shows the error view.
                    if (o.isSuccess && o.data != null && Check.isNotEmpty(o.data.range) && Check.isNotEmpty(o.data.date)) {
                        // priceBase is set before the price items are set and selected, because
                        // getItemText and loadOutStanding both divide by 10^priceBase.
                        priceBase = o.data.priceBase

                        priceFilterPop?.setItems(o.data.range)
                        // The default price choice is index 1, capped at the size of the range
                        // list.
                        priceFilterPop?.setSelectedIndex(1.coerceAtMost(o.data.range!!.size))
                        // Passing false means selecting the price does not fetch yet. The date
                        // selection below passes true, so a single loadOutStanding runs once both
                        // values are in place.
                        onSelected(0, priceFilterPop, false)

                        datePop?.setItems(o.data.date)
                        // The date defaults to the first entry.
                        datePop?.setSelectedIndex(0.coerceAtMost(o.data.date!!.size))
                        onSelected(0, datePop, true)
                        if ("hk" == stock?.market) {
                            QuoteAccessTracker.track("Market-Warrants-Warrants-CBBC", "Access1", stock?.id)
                        }
                    } else if (o.isSuccess) {
                        stateLayout?.showEmptyView()
                        priceFilterPop?.setItems(CollectionUtils.emptyList<Any>())
                        datePop?.setItems(CollectionUtils.emptyList<Any>())
                        priceRangeView?.text = ResUtils.getStringFromTop(R.string.call_price_range)
                        dateView?.text = ResUtils.getStringFromTop(R.string.type_date)
                    } else {
                        // A failed response keeps the previous pop items but resets both labels.
                        stateLayout?.showErrorView()
                        priceRangeView?.text = ResUtils.getStringFromTop(R.string.call_price_range)
                        dateView?.text = ResUtils.getStringFromTop(R.string.type_date)
                    }
                },
                {
                    // On a thrown error pendingLoad is still cleared, so the next visible change
                    // does not refetch and only the reload action retries.
                    YXLog.e(TAG, it.message)
                    stateLayout?.showErrorView()
                    pendingLoad = false
                }
            )
    }

    /**
     * 加载牛熊街货占比列表及百分比
     */
    private fun loadOutStanding() {
        // Does nothing without a stock. The scaled price is converted to a real one here, e.g.
        // 25000 with priceBase 3 is sent as 25.0.
        if (stock == null) return
        disposeRequest()
        requestDispose = warrantLoader.getOutStanding(
            stock!!.code,
            stock!!.market,
            selectedPrice / (10.0.pow(priceBase.toDouble())),
            selectedDate
        )
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(
                {
                    // Needs both bear and bull cells. A success with either list empty shows the
                    // empty view and leaves the previous bar and list untouched.
                    if (it.isSuccess && it.data != null && Check.isNotEmpty(it.data.bearCell) && Check.isNotEmpty(it.data.bullCell)) {
                        percentBar?.setData(it.data.bullRatio, it.data.bearRatio)
                        renderData(it.data)
                        stateLayout?.showSuccessView()
                    } else if (it.isSuccess) {
                        stateLayout?.showEmptyView()
                    } else {
                        stateLayout?.showErrorView()
                    }
                },
                {
                    YXLog.e(TAG, it.message)
                    stateLayout?.showErrorView()
                }
            )
    }

    /**
     * 渲染列表数据
     */
    private fun renderData(data: OutStandingResponse) {
        // These static values on OutStandingRatioView are set before adapter.updateData hands over
        // the new rows.
        OutStandingRatioView.setPriceBase(data.priceBase)
        OutStandingRatioView.setMaxCellBean(data.maxCellBean)
        // Row order is the description title, then the bear cells, then a summary title with the
        // close price and hedge ratio, then the bull cells.
        items.clear()
        items.add(if (stock!!.isIndexStock)
            ResUtils.getString(mActivity, R.string.cbbc_index_desc)
        else
            ResUtils.getString(mActivity, R.string.cbbc_stock_desc))
        // Non-empty, as checked in loadOutStanding before renderData is called.
        items.addAll(data.bearCell!!)
        items.add(ResUtils.getStringFromTop(R.string.current_close_price) + "："
                + data.close_2 + "  " + ResUtils.getStringFromTop(R.string.bull_bear_hedge_ratio) + "："
                + data.bullAndBearRate)
        items.addAll(data.bullCell!!)
        adapter?.updateData(items)
    }

    private fun disposeRequest() {
        requestDispose?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    private fun disposeStream() {
        streamDispose?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    /**
     * Header and filters are hidden without a stock. The empty-view tip reads no_outstanding_data
     * for a Hong Kong index or standard stock, and in every other case, including a null stock, it
     * asks to choose a stock or index. The icon also switches on whether stock is null.
     */
    private fun updateStockHeader() {
        if (stock == null) {
            stockLayout?.visibility = View.GONE
            filterLayout?.visibility = View.GONE
        } else {
            stockLayout?.visibility = View.VISIBLE
            filterLayout?.visibility = View.VISIBLE
            nameView?.text = stock?.name
            stockCodeView?.text = stock?.code + "." + stock?.market?.uppercase()
        }
        val tipTv: TextView? = stateLayout?.emptyView?.findViewById(R.id.tv_empty)
        tipTv?.setText(stock?.let {
            when {
                it.isHKStock -> {
                    when {
                        it.isIndexStock -> {
                            R.string.no_outstanding_data
                        }
                        it.isStandStock -> {
                            R.string.no_outstanding_data
                        }
                        else -> {
                            R.string.pls_choice_one_stock_or_index
                        }
                    }
                }
                else -> {
                    R.string.pls_choice_one_stock_or_index
                }
            }
        } ?: R.string.pls_choice_one_stock_or_index)
        ResUtils.setTopDrawableFromRes(mActivity, tipTv, if (stock == null) R.drawable.ic_search_empty else R.drawable.ic_empty_stock_dark, UIUtil.dip2px(120f), UIUtil.dip2px(120f))
    }


    /**
     * 订阅行情
     */
    private fun subscribeQuote() {
        // Without a stock, only the empty view is shown and no stream starts.
        if (stock == null) {
            stateLayout?.showEmptyView()
            return
        }
        // Ends any previous stream first so that repeated visible changes or reloads do not stack
        // subscriptions.
        disposeStream()
        val quoteLevel = quotePermissionLevel
        // Initial delay label from the permission level; each onNext then sets it again from the
        // stream's own quoteLevel.
        delayView?.visibility = if (isDelayedQuote) View.VISIBLE else View.GONE
        val realtimeStream: RealtimeStream
        val resendFreq: Int
        // Level 2 or higher gets a stream built for that level at quoteResendFreq, while levels 0
        // and 1 use the delayed build at delayQuoteRealtimeFreq.
        if (quoteLevel >= 2) {
            resendFreq = GlobalSettingManager.get().quoteResendFreq
            realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, quoteLevel)
        } else {
            realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, false, 0)
            resendFreq = GlobalSettingManager.get().delayQuoteRealtimeFreq
        }
        // Updates pass DataSourceFilter, end at the STOP lifecycle event independently of
        // disposeStream, and are handled on the main thread.
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(realtimeStream, resendFreq)
            .filter(DataSourceFilter).compose(bindUntilEvent(FragmentEvent.STOP))
            .observeOn(AndroidSchedulers.mainThread())
            .filter { stream: RealtimeStream ->
                if (stream.error != null) {
                    // For an update carrying an error, a toast appears only when the device is
                    // offline, and any update not marked successful is dropped.
                    if (!NetUtil.isNetWorkConnected(mActivity)) {
                        Tip.showToast(getString(R.string.network_error))
                    }
                }
                stream.isSuccessed
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<RealtimeStream>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    stateLayout?.showErrorView()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    streamDispose = d
                }

                override fun onNext(realtimeStream: RealtimeStream) {
                    super.onNext(realtimeStream)
                    // An invalid security shows -- in the flat color and hides change and rate.
                    // Otherwise price, rate and change all take the day-change color.
                    if (SecuIdChecker.isInvalidSecuId(stock)) {
                        priceView?.text = "--"
                        priceView?.setTextColor(ResUtils.getColorFromTop(R.color.flat))
                        changeView?.visibility = View.INVISIBLE
                        rocView?.visibility = View.INVISIBLE
                    } else {
                        priceView?.text = QuoteFormatter.formatNowPrice(realtimeStream.singleInfo)
                        priceView?.setTextColor(QuoteFormatter.getDayChangeColor(realtimeStream.singleInfo))
                        rocView?.visibility = View.VISIBLE
                        rocView?.text = QuoteFormatter.formatRoc(realtimeStream.singleInfo)
                        rocView?.setTextColor(QuoteFormatter.getDayChangeColor(realtimeStream.singleInfo))
                        changeView?.visibility = View.VISIBLE
                        changeView?.text = QuoteFormatter.formatChangeSigned(realtimeStream.singleInfo)
                        changeView?.setTextColor(QuoteFormatter.getDayChangeColor(realtimeStream.singleInfo))
                        nameView?.text = realtimeStream.singleInfo.stock.name
                        // The delay label shows for a stream level of 1 or lower.
                        delayView?.visibility = if (realtimeStream.quoteLevel > 1) View.GONE else View.VISIBLE
                    }
                }
            })
    }

    /**
     * The price branch runs only when the selection differs from selectedPrice, so picking the
     * same price again just dismisses. The date branch always updates its label and the update
     * time. isAutoLimit decides whether the list is fetched right away.
     */
    override fun onSelected(position: Int, dialog: SimpleFilterPop?, isAutoLimit: Boolean) {
        when {
            dialog == priceFilterPop && selectedPrice != priceFilterPop!!.selectedItem as Int? -> {
                selectedPrice = priceFilterPop!!.selectedItem as Int
                priceRangeView?.text = ResUtils.getStringFromTop(R.string.call_price_range) + "  " + priceFilterPop?.getItemText(selectedPrice)
                if (isAutoLimit) loadOutStanding()
            }
            dialog == datePop -> {
                selectedDate = datePop!!.selectedItem as Long
                dateView?.text = datePop!!.getItemText(selectedDate)
                updateTimeView?.text = ResUtils.getStringFromTop(R.string.last_update_time) + ": " + DateUtil.changeDateFormat("$selectedDate", "yyyyMMddHHmmss", "yyyy-MM-dd")
                if (isAutoLimit) loadOutStanding()
            }
        }
        // Dismiss runs on every call, including the automatic ones from loadFilters.
        dialog?.dismiss()
    }

    /**
     * 获取行情权限级别
     */
    private val quotePermissionLevel: Int
        /**
         * A delayed Hong Kong index is forced to level 0; otherwise the user's permission for the
         * stock's market is used.
         */
        private get() {
            if (QuoteModelHelper.isHKIndexDelay(stock?.market, stock?.code)) {
                return 0
            }
            val userInfo = SingleManager.getUserInfo()
            return userInfo.getQuotePermission(stock?.market)
        }

    /**
     * Levels 0 and 1 count as delayed, which matches the delayed-stream branch in subscribeQuote.
     */
    private val isDelayedQuote: Boolean
        get() = quotePermissionLevel <= 1
}
