/*
 * Shows one market's condition order records as a paged list, with filters for order type, stock
 * and date range. The filter state lives in fields (orderType, stock, dateRange, startDate,
 * endDate, market), and every filter change calls loadOrders(1). That call cancels any running
 * request and sends a ConditionTradeOrderRequest. Pull-to-refresh, load-more, becoming visible,
 * stock events and asset-change events also go through loadOrders. Results build up in orders, and
 * selectedPosition expands at most one row at a time. Create the fragment through newInstance to
 * pass "key_market"; without that argument, market falls back to "hk".
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentStockConditionOrderRecordBinding
import com.fentalor.stock.databinding.ItemConditionOrderBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.ConditionTradeOrderRequest
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp
import com.fentalor.stock.module.trade.hold.view.OrderFilterPop
import com.fentalor.stock.module.trade.views.DateFilterPopup
import com.fentalor.stock.module.trade.views.StockSearchPopup
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.ViewHelper.setTextWithAutoSize
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import app.ui.event.AssetChangeEvent
import app.ui.event.StockHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.net.SocketTimeoutException
import java.util.Date
import java.util.concurrent.TimeUnit
import com.trello.rxlifecycle4.android.FragmentEvent
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.jakewharton.rxbinding4.view.clicks

/**
 * Acts as the refresh and load-more listener for tcd, so both gestures go back into loadOrders.
 */
class StockConditionOrderRecordFrag : BaseBindFragment<FragmentStockConditionOrderRecordBinding>(), OnRefreshListener, OnLoadMoreListener {

    private var filterPop: OrderFilterPop? = null
    private var datePop:DateFilterPopup? = null
    private var stock: Stock? = null

    /**
     * Holds the only request in flight; loadOrders disposes it before starting another, so a slow
     * older page cannot land after a newer query.
     */
    private var requestDisposable: Disposable? = null

    /**
     * Holds the rows of every page loaded so far; page-1 loads and filter changes clear it.
     */
    private val orders = arrayListOf<ConditionOrderResponse.ConditionOrderBean>()
    /**
     * Built on first access, which is the adapter assignment in initBaseView. updateData is given
     * the orders list, and later code changes orders in place and then calls notifyDataSetChanged.
     */
    private val orderAdapter: SlimAdapter by lazy {
        SlimAdapter.create().register(
            R.layout.item_condition_order, ConditionOrderResponse.ConditionOrderBean::class.java
        ) { data: ConditionOrderResponse.ConditionOrderBean, injector: IViewInjector ->
            bindItem(data, injector)
        }.attachTo(mViewBinding.sio).updateData(orders)
    }

    /**
     * Binds one row through ConditionOrderItemBinder and registers the row click. The divider and
     * layoutOptions get opposite setGone flags, chosen by whether this row is the selected one.
     */
    private fun bindItem(data: ConditionOrderResponse.ConditionOrderBean, injector: IViewInjector){
        val itemBinding = ItemConditionOrderBinding.bind(injector.itemView())
        ConditionOrderItemBinder.bind(itemBinding,data,injector)
        val selected = selectedPosition == injector.getItemPosition()
        injector.clicked(R.id.layout_item){
            onItemClick(injector,it)
        }
        itemBinding.vDivider.setGone(selected)
        itemBinding.layoutOptions.setGone(!selected)

    }

    /**
     * Toggles selection. Tapping row 3 while selectedPosition is 3 sets it to -1; tapping it while
     * another row is selected sets it to 3. Rebinding every row collapses the previously expanded
     * row.
     */
    private fun onItemClick(injector: IViewInjector, view: View){
        selectedPosition = when{
            selectedPosition==injector.getItemPosition()-> -1
            else->{
                injector.getItemPosition()
            }
        }
        mViewBinding.sio.adapter?.notifyDataSetChanged()
    }

    /**
     * -1 means no row is expanded. A page-1 load resets it, because positions from the old list no
     * longer apply.
     */
    private var selectedPosition = -1

    /**
     * The page number the server last reported, not the one requested. Load-more asks for this
     * value plus one.
     */
    private var pageNum = 1

    private var market = ""
    private var orderType = ""
    private var startDate = ""
    private var endDate = ""
    /**
     * Index of the preset date range. onDateSelected sets it to 6 when custom start and end dates
     * are used.
     */
    private var dateRange = 1
    private val placeholder = ""

    /**
     * Read once per fragment instance. Every later date popup and clamp uses this snapshot.
     */
    private val queryOption: OrderQueryOptionResp? by lazy {
        ConfigRepository.getRefreshedOrderQueryOption()
    }

    private val tradeLoader: TradeLoader by lazy {
        TradeLoader.get()
    }

    companion object Factory {
        /**
         * The market goes in first and the caller's bundle is merged after it, so a "key_market"
         * entry in that bundle replaces the market argument.
         */
        fun newInstance(market: String, bundle: Bundle?): StockConditionOrderRecordFrag {
            val fragment = StockConditionOrderRecordFrag()
            Bundle().apply {
                putString("key_market", market);
                if (bundle != null && !bundle.isEmpty)
                    this.putAll(bundle)
            }.let {
                fragment.arguments = it
            }
            return fragment
        }
    }


    override fun initBaseView(view: View) {
        super.initBaseView(view)
        market = arguments?.getString("key_market") ?: "hk"
         mViewBinding.hye.apply {
             // Starts on the loading view; the first request comes from onVisibleChange.
             showLoadingView()
             emptyView.findViewById<TextView>(R.id.tv_empty)
                 .setText(R.string.not_order)
             // The reload listener matters when a failed first load has turned off refresh and
             // load-more on tcd. It is then the way to try again.
             setOnReloadListener { reload() }
         }
            mViewBinding.tcd.apply {
                setOnRefreshListener(  this@StockConditionOrderRecordFrag)
                setOnLoadMoreListener( this@StockConditionOrderRecordFrag)
                // More pages load only when the user pulls up, not on reaching the end of the
                // list.
                setEnableAutoLoadMore(false)
            }

        // Each trigger is throttled to one click per 500 ms, so a double tap cannot open a popup
        // twice.
        mViewBinding.pio.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                showOrderFilterPop()
            }

        mViewBinding.mb.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                showStockSearch()
            }

        mViewBinding.hfq.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // The selected state records whether the date popup is open. A click while
                // selected just clears the state and opens nothing.
                mViewBinding.hfq.isSelected = !mViewBinding.hfq.isSelected
                when(mViewBinding.hfq.isSelected){
                    true-> showDatePop()
                    else -> {}
                }
            }

        // At this point startDate and endDate are still empty, so only the dateRange clamp and the
        // hfq visibility check can take effect.
        applyQueryOptions()

        mViewBinding.sio.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = orderAdapter
        }
    }

    private fun reload(){
        mViewBinding.hye.showLoadingView()
        loadOrders(1)
    }

    /**
     * Example: after the server reports page 2, this requests page 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadOrders(pageNum + 1)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadOrders(1)
    }

    /**
     * The markets offered for search depend on which ones support condition orders.
     */
    private fun showStockSearch(){
        val markets = arrayListOf<String>()
        SingleManager.getFeatureStrategy().apply {
            if(this.isSupportConditionOrder("hk")){
                markets.add("hk")
            }
            if(this.isSupportConditionOrder("us")){
                markets.add("us")
            }
            if(this.isSupportConditionOrder("hs")){
                // Support for "hs" adds two search markets, "sh" and "sz".
                markets.add("sh")
                markets.add("sz")
            }
        }
        StockSearchPopup(stock, mActivity, false,markets.toTypedArray(),null).apply {
            adjustHeight(mActivity,mViewBinding.mb)
            showAsDropDown(mViewBinding.mb, 0, UIUtil.dip2px(1f))
            popupView.postDelayed({
                showKeyboard()
            }, 180)
        }
    }

    private fun resetDateSelected(){
        mViewBinding.hfq.isSelected = false
    }

    /**
     * The reset is posted 100 ms after dismissal instead of run at once. A hfq click handled
     * before it runs still sees hfq selected, so it flips hfq to unselected and does not reopen
     * the popup.
     */
    private fun onDateDismiss(){
        mViewBinding.hfq.postDelayed({
            resetDateSelected()
        },100)
    }

    /**
     * A null period means the user picked custom dates. That path always reloads and labels hfq as
     * "start-" and "end" on two lines, both in yyyyMMdd.
     */
    private fun onDateSelected(dateRange: Int, period: String?, start: Date?, end: Date?) {
        if (period == null) {
            this.dateRange = 6
            startDate = DateUtil.formatDateToStr(start, "yyyyMMdd")
            endDate = DateUtil.formatDateToStr(end, "yyyyMMdd")
            mViewBinding.hfq.text = String.format("%s-\n%s", startDate, endDate)
            loadOrders(1)
        } else if (this.dateRange != dateRange) {
            this.dateRange = dateRange
            mViewBinding.hfq.text = TradeUtils.getDateRangeLabel(dateRange)
            loadOrders(1)
        }
    }

    // Clamps the selected range and custom dates to what the query options allow; failures are ignored.
    private fun applyQueryOptions() {
        // runCatching discards any exception, such as a toInt failure on a malformed date string,
        // and leaves the fields unchanged.
        runCatching {
            val queryOption = queryOption
            if (queryOption != null && queryOption.quickRanges != null
                && queryOption.minDate != null && queryOption.maxDate != null
            ) {
                // Example: with 4 quick ranges, dateRange is capped at 3.
                dateRange = Math.min(dateRange, queryOption.quickRanges!!.size - 1)
                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    // Dates in yyyyMMdd with a 4-digit year compare the same way as integers. So
                    // max moves the start up to minDate and min moves the end down to maxDate.
                    startDate = Math.max(
                        startDate.toInt(),
                        DateUtil.formatDateToStr(queryOption.minDate, "yyyyMMdd").toInt()
                    ).toString()
                    endDate = Math.min(
                        endDate.toInt(),
                        DateUtil.formatDateToStr(queryOption.maxDate, "yyyyMMdd").toInt()
                    ).toString()
                }
                // A single quick entry leaves nothing to choose, so hfq is hidden but still takes
                // up its space.
                if (queryOption.getQuickDataList().size == 1) {
                    mViewBinding.hfq.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Builds the order-type filter list: a header, an "all" entry whose value is empty, and one
     * entry for each type code the strategy supports in the current market. Only the entry whose
     * value equals orderType is marked selected.
     */
    private fun buildFilterItems(): List<Any> {
        val strategy = SingleManager.getFeatureStrategy()
        return arrayListOf<Any>().apply {
            add(AllOrderActivity.OrderFilterHeader(ResourceUtil.getStringFromTop(R.string.fast_trade_order_type), false, true))
            add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.all), "orderType","", TextUtils.isEmpty(orderType)))
            if (strategy.isSupportConditionOrder(market, "30")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_rises_to_trigger_price_ayers), "orderType","30", "30" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "31")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_falls_to_trigger_price_ayers), "orderType","31", "31" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "32")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_stop_loss_call_ayers), "orderType","32", "32" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "33")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_twoway_limit_order_ayers), "orderType","33", "33" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "40")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_rises_to_trigger_price_hs), "orderType","40", "40" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "41")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_falls_to_trigger_price_hs), "orderType","41", "41" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "42")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_stop_loss_call_hs), "orderType","42", "42" == orderType))
            }
            if (strategy.isSupportConditionOrder(market, "43")){
                add(AllOrderActivity.OrderFilterItem(ResourceUtil.getStringFromTop(R.string.condition_twoway_limit_order_hs),"orderType", "43", "43" == orderType))

            }
        }
    }

    private fun showOrderFilterPop(){
        if (filterPop == null) {
            // The popup is built once, so this needs an attached context on the first open only.
            filterPop = OrderFilterPop.Builder(context!!)
                .setCancelButton(
                    ResourceUtil.getStringFromTop(R.string.cancel),
                    ResourceUtil.getColorFromTop(R.color.textColorSecond),
                    16f
                )
                .setCancelBackground(
                    ResourceUtil.getTopDrawable(R.drawable.shape_btn_negative))
                .setConfirmButton(
                    ResourceUtil.getStringFromTop(R.string.confirm),
                    ResourceUtil.getColorFromTop(R.color.white),
                    16f
                )
                .setConfirmBackground(
                    ResourceUtil.getTopDrawable(R.drawable.shape_bg_order_confirm)
                )
                .addItemType(R.layout.header_order_filter, AllOrderActivity.OrderFilterHeader::class.java) { data, injector ->
                    bindFilterHeader(data, injector)
                }
                .addItemType(R.layout.item_order_filter, AllOrderActivity.OrderFilterItem::class.java) { data, injector ->
                    bindFilterItem(data, injector)
                }.setSelectListener { filters ->
                    if (filters.isNotEmpty()) {
                        (filters[0] as AllOrderActivity.OrderFilterItem).apply {
                            // A null value counts as the empty "all" type, which matches how
                            // buildFilterItems encodes "all".
                            val type = if (value != null) value as String else ""
                            // Choosing the type that is already active does nothing: no label
                            // change and no request.
                            if (orderType == type) return@apply
                            orderType = type
                            mViewBinding.pio.setTextWithAutoSize(this.label)
                            orders.clear()
                            // Turns off further load-more until the page-1 response sets the
                            // no-more-data flag from its page counts.
                            mViewBinding.tcd.setNoMoreData(true)
                            loadOrders(1)
                        }
                    }

                }.build()
        }

        // The items are rebuilt on every open, so the marks follow the current orderType and
        // market.
        filterPop!!.setItems(buildFilterItems())
            .showAsDropDown(mViewBinding.pio,0, UIUtil.dip2px(1f))
    }

    private fun bindFilterHeader(data: AllOrderActivity.OrderFilterHeader, injector: IViewInjector) {
        injector.text(R.id.title_tv, data.title)
    }

    private fun bindFilterItem(data: AllOrderActivity.OrderFilterItem, injector: IViewInjector) {
        injector.text(R.id.text_tv, data.label)
        injector.selected(R.id.text_tv, data.selected)

    }

    /**
     * Builds the date popup once. Its quick items, date bounds and tip text come from queryOption,
     * or from R.array.order_date_filter when queryOption is null.
     */
    private fun showDatePop() {
        if (datePop == null) {
            val items = arrayListOf<Any>()
            if (queryOption == null) {
                items.addAll(
                    resources.getStringArray(R.array.order_date_filter)
                        .toList().toList()
                )
            } else {
                items.addAll(queryOption!!.getQuickDataList())
            }
            datePop = DateFilterPopup.Builder(this@StockConditionOrderRecordFrag.mActivity)
                .setDateRange(queryOption?.minDate, queryOption?.maxDate)
                .setBackground(R.color.colorForeground)
                .setTitle(
                    ResourceUtil.getStringFromTop(R.string.trade_time),
                    16f,
                    R.color.dark_default_text_color,
                    true
                )
                .setItems(3,items)
                .setItemStyle(
                    R.color.selector_color_text_focus_state,
                    14f,
                    R.drawable.selector_order_select_tv
                )
                .setDiy(
                    getString(R.string.diy),
                    16f,
                    R.color.dark_default_text_color,
                    true
                )
                .setTip(
                    queryOption?.rangeText?:this.getString(R.string.order_date_filter_tips_sub),
                    12f, R.color.textColorSecond
                )
                .setTextStyle(
                    14f, R.color.selector_color_text_focus_state, R.drawable.selector_order_select_tv
                )
                .setDefaultLabel(ResourceUtil.getStringFromTop(R.string.date))
                .setMaxRange(365, TimeUnit.DAYS).setAutoSwitch(true)
                .setDirectionalTip(true)
                .setPickerStyle(
                    14f,
                    R.color.selector_textcolor_date_dark,
                    3,
                    ResourceUtil.getColor(
                        this@StockConditionOrderRecordFrag.mActivity,
                        R.color.dividerColor
                    )
                )
                .setCancelButton(
                    getString(R.string.cancel), 16f, R.color.textColorSecond,
                    R.drawable.shape_btn_negative
                )
                .setConfirmButton(
                    getString(R.string.confirm), 16f, R.color.white, R.drawable.shape_btn_positive
                ) { range, period, start, end ->
                    onDateSelected(range, period,start, end)
                }.build()?.apply {
                   // Dismissal clears the selected state on hfq so the next click opens the popup
                   // again.
                   this.setOnDismissListener {
                       onDateDismiss()
                   }
               }
        }
        // Each open first restores the popup to the current dateRange and custom dates, so it
        // shows the active filter.
        datePop?.applySelection(
            dateRange,
            DateUtil.generateDate(startDate, "yyyyMMdd"),
            DateUtil.generateDate(endDate, "yyyyMMdd")
        )?.showAsDropDown(mViewBinding.hfq, 0, UIUtil.dip2px(1f))
    }

    /**
     * The one path for queries. A pageNum of 1 starts over, and larger values append to orders.
     */
    private fun loadOrders(pageNum: Int) {
        requestDisposable?.dispose()
        if(pageNum == 1){
            // Page 1 clears the rows and selection before the request. If that request fails,
            // orders is empty and the error branches below show a full-screen state.
            selectedPosition = -1
            orders.clear()
            orderAdapter.notifyDataSetChanged()
        }
        // Requests 30 records per page using the current type, range, dates, server market code
        // and stock code. The stock code is empty when no stock is chosen.
        requestDisposable = tradeLoader.queryAllConditionOrderRecord(
            ConditionTradeOrderRequest(
                pageNum, 30,
                ConditionTradeOrderRequest.Query(
                    orderType, dateRange.toString(), startDate, endDate,StockUtils.convertMarketsToServer(market),
                    null, stock?.code ?: ""
                )
            )
        ).compose(this.bindToLifecycle())
            .subscribe ({ response ->
                if (response.isSuccess&& response.data.list !=null) {
                    // Stores the page the server returned, so load-more follows the server's
                    // numbering.
                    this@StockConditionOrderRecordFrag.pageNum = response.data.pageNum
                    mViewBinding.hye.showSuccessView()
                    mViewBinding.tcd.finishRefresh()
                    mViewBinding.tcd.finishLoadMore()
                    mViewBinding.tcd.setEnableRefresh(true)
                    mViewBinding.tcd.setEnableLoadMore(true)
                     // Example: page 3 of 3 turns off further loading; page 2 of 3 keeps it on.
                     mViewBinding.tcd.setNoMoreData(response.data.pageNum >= response.data.pages)
                    // When the server reports a single page, the list is cleared before the rows
                    // are added. This keeps a repeated load-more on a one-page result from adding
                    // the same rows twice.
                    if (response.data.pages == 1) {
                        orders.clear()
                    }
                    orders.addAll(response.data.list)
                    if(orders.isEmpty()){
                        mViewBinding.hye.showEmptyView()
                    }else{
                        mViewBinding.hye.showSuccessView()
                    }
                } else {
                    // A failed response with no rows shows the error view and turns off both
                    // gestures, leaving the reload listener as the way to retry. When rows already
                    // exist, they stay visible.
                    if(orders.isEmpty()){
                        mViewBinding.hye.showErrorView()
                        mViewBinding.tcd.setEnableRefresh(false)
                        mViewBinding.tcd.setEnableLoadMore(false)
                    }else{
                        mViewBinding.hye.showSuccessView()
                    }
                    Tip.showToastText(response.msg)
                }
                orderAdapter.notifyDataSetChanged()
            },{
                mViewBinding.tcd.finishRefresh()
                mViewBinding.tcd.finishLoadMore()
                if(orders.isEmpty()){
                    when(it){
                        is SocketTimeoutException->{
                            mViewBinding.hye.showTimeoutView()
                        }
                        else-> mViewBinding.hye.showErrorView()
                    }
                }else{
                    mViewBinding.hye.showSuccessView()
                }
            })
    }

    /**
     * Subscribes again on each resume. toAutoLifecycleObservable ends both subscriptions at PAUSE,
     * so events arriving while paused are not handled here.
     */
    override fun onResume() {
        super.onResume()
        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockHolder::class.java, FragmentEvent.PAUSE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<StockHolder>(){
                override fun onNext(selectStockEvent: StockHolder) {
                    super.onNext(selectStockEvent)
                    // Stock events are ignored while the fragment is not showing.
                    if(!isShowing) return

                    selectStockEvent.stock.let {
                        // Skips the event when it names the same market and code as the current
                        // stock. A null stock arriving while none is set still reloads, because
                        // this check needs both to be non-null.
                        if ((it != null && stock != null) && TextUtils.equals(stock!!.market,it.market)
                            &&TextUtils.equals(stock!!.code,it.code) ) return@let
                        mViewBinding.mb.setTextWithAutoSize(
                            (if(it==null) ResourceUtil.getStringFromTop(R.string.all_stock) else  String.format("%s %s",it.code, it.name)))
                        // The label shows "code name", or the all-stock text when the stock is
                        // null. Then the new stock becomes the filter and the list reloads from
                        // page 1.
                        stock = it
                        orders.clear()
                        mViewBinding.tcd.setNoMoreData(false)
                        loadOrders(1)
                    }
                }
            })

        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent::class.java, FragmentEvent.PAUSE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<AssetChangeEvent>() {
                override fun onNext(t: AssetChangeEvent) {
                    super.onNext(t)
                    // An asset change reloads page 1 only while the fragment is showing.
                    if (isShowing()) {
                        loadOrders(1)
                    }
                }
            })
    }

    /**
     * Every change to visible reloads from page 1 under the current filters. This is what starts
     * the first load.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if(visible){
            loadOrders(1)
        }
    }
}
