/*
 * Shows one side of an option chain (calls or puts) in a RecyclerView. It loads a one-shot
 * snapshot, then subscribes to live pushes for the rows on screen. Changes to the view model's
 * maturity date or quote call loadOptionChain. That fills adapter.items, scrolls near the current
 * price and posts watchVisibleRange, which opens the push stream. Two disposables track the
 * snapshot request and the push stream, and every new load disposes both first. The limit popup
 * sets mode and pageSize, which decide how both requests pick their strike and row count.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionCallBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDecoration
import com.fentalor.stock.module.option.OptionLimitPopup
import com.fentalor.stock.module.option.adapter.OptionAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate

class OptionChainFragment : BaseBindFragment<FragmentOptionCallBinding>() {

    /**
     * Rows to request around the center. loadOptionChain sends it in every mode, while
     * watchVisibleRange uses it only in mode 2 and otherwise sends the visible row count.
     */
    private var pageSize = 6
    /**
     * Falls back to 0 only when there are no arguments; it is handed to the adapter.
     */
    private val fromTrade: Int by lazy {
        arguments?.getInt("from_trade") ?: 0
    }

    /**
     * In activity mode this is the activity's OptionChainViewModel; otherwise it is the
     * StockDetailViewModel of the grandparent fragment. If that grandparent is null, the non-null
     * cast throws.
     */
    private val viewModel: IOptionViewModel by lazy {
        if (activityMode) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner)
                .get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    private val adapter: OptionAdapter by lazy {
        OptionAdapter(mActivity, fromTrade)
    }

    /**
     * Shares adapter.items, so it sees every change made to the list; it also stores the last
     * quote for the price comparison below.
     */
    private val decoration: OptionDecoration by lazy {
        OptionDecoration(adapter.items)
    }

    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    /**
     * True only when arguments is null; a bundle without the key gives false.
     */
    private val activityMode by lazy {
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }

    /**
     * True or absent selects the call tab, false the put tab; the wrapper supplies the title and
     * turns each stream into row data.
     */
    private val optionTypeProvider: OptionChainTab by lazy {
        val optionTypeFlag = arguments?.getBoolean("KEY_OPTION_TYPE") ?: true
        val optionTab = if (optionTypeFlag) CallOptionTab() else PutOptionTab()
        ExpiryDateType(optionTab)
    }
    private var dataDisposable: Disposable? = null

    /**
     * Mode 2 centers requests on the last price. The popup's "all" item sets 0, which loads from
     * strike 0 and watches from the first visible row's strike.
     */
    private var mode = 2

    private var watchDisposable: Disposable? = null
    /**
     * Each item's value becomes pageSize and its amount becomes mode, so 6 and 20 use mode 2 and
     * "all" uses pageSize 0 with mode 0. The preselected item matches the field defaults.
     */
    private val filterPopup: OptionLimitPopup by lazy {
        OptionLimitPopup(
            context,
            listOf(
                OptionLimitPopup.OptionLimitItem(6, "6", 2),
                OptionLimitPopup.OptionLimitItem(20, "20", 2),
                OptionLimitPopup.OptionLimitItem(0, ResUtils.getStringFromTop(R.string.all), 0)
            ),
            OptionLimitPopup.OptionLimitItem(6, "6", 2)
        ).apply {
            // Undoes the background dimming applied in showFilterPopup.
            setOnDismissListener {
                DensityUtils.setBackgroundAlpha(mActivity, 1f)
            }
            // Picking an item updates the label, stores the new settings and reloads from scratch
            // with a loading view.
            setCallback { _: Int, item: Any -> val i = item as OptionLimitPopup.OptionLimitItem
                mViewBinding.tvLimit.setText(i.text)
                setPageSize(i.value)
                setMode(i.amount)
                loadOptionChain(true)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_option_call
    }

    fun setPageSize(pageSize: Int) {// 修改数量
        this.pageSize = pageSize
    }

    /**
     * The layout manager and decoration are created once per fragment and outlive the view. A
     * LinearLayoutManager can belong to only one RecyclerView, so both are detached here and
     * re-attached in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.layoutManager = null
        mViewBinding.recyclerView.removeItemDecoration(decoration)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.run {
            tvTitle.text = optionTypeProvider.getTitle()
            tvLimit.setOnClickListener { showFilterPopup() }
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(decoration)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = null
            // Each change of the visible range replaces the push subscription with one for the new
            // window.
            recyclerView.addOnScrollListener(object : OnScrollListenerWrap() {
                override fun onVisibleRangeChanged(startIndex: Int, endIndex: Int) {
                    super.onVisibleRangeChanged(startIndex, endIndex)
                    watchVisibleRange(startIndex, endIndex)
                }
            })
            // Any new maturity date triggers a full reload.
            viewModel.maturityDateLiveData.observe(viewLifecycleOwner) {
                loadOptionChain(true)
            }
            // The first non-null quote reloads the list, because loadOptionChain returns early
            // while the quote is null. Later quotes only redraw decorations when the last price
            // changed, unless the decoration ignores price changes. The stored quote is updated
            // last, so the comparison sees the previous value.
            viewModel.optionRelatedQuote.observe(viewLifecycleOwner) { currentQuote ->
                if (decoration.getCurrentQuote() == null && currentQuote != null) {
                    loadOptionChain(true)
                } else if (!decoration.ignoresPriceChange()) {
                    if (decoration.getCurrentQuote()?.quote_data?.now != currentQuote?.quote_data?.now) {
                        recyclerView.invalidateItemDecorations()
                    }
                }
                decoration.setCurrentQuote(currentQuote)
            }
        }
    }


    /**
     * On show it resets only when the list is empty, so returning keeps the rows and scroll
     * position. On hide it stops both streams.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            loadOptionChain(adapter.items.size() == 0)
        } else {
            dispose()
            disposeWatch()
        }
    }

    fun setWatchDisposable(disposable: Disposable?) {
        watchDisposable = disposable
    }

    /**
     * Only disposes; the reference stays until the next subscription replaces it.
     */
    private fun disposeWatch() {
        watchDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    fun dispose() {
        dataDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    fun setDataDisposable(disposable: Disposable?) {
        dataDisposable = disposable
    }


    // 订阅可见区间的实时推送
    fun watchVisibleRange(pageIndex: Int, lastIndex: Int, freq: Int = 0) {
        val origin = viewModel.optionRelatedStock.value ?: return
        val timeStamp = viewModel.maturityDateLiveData.value ?: return
        val maturityPeriodType = viewModel.maturityPeriodTypeLiveData.value ?: 0

        val dataSource = adapter.items

        if (pageIndex < 0 || pageIndex >= dataSource.size() || lastIndex >= dataSource.size() || lastIndex <= pageIndex) {
            return
        }

        val strikePrice = if (mode == 2) viewModel.optionRelatedQuote.value?.quote_data?.now
            ?: 0.0 else {
            (dataSource[pageIndex])?.strikePrice ?: 0.0
        }
        val pageSize = if (mode == 2) this.pageSize else (lastIndex - pageIndex + 1)

        // These are the same guards loadOptionChain applies, but here they return without touching
        // the state layout.
        if (TextUtils.isEmpty(origin.id) || timeStamp == 0L || !isShowing()) {
            return
        }

        // Keeps at most one push subscription held by this fragment.
        disposeWatch()

        QuoteModelHelper.getQuoteManager().beginWatchStream(
            QuoteManager.buildOptionChainStream(
                origin,
                timeStamp,
                strikePrice,
                pageSize,
                mode,
                maturityPeriodType
            ), GlobalSettingManager.get().rankPallFreq, freq
        ).filter(DataSourceFilter).filter(ChainSuccessFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<OptionChainStream>() {
                // Null or empty pushes are ignored. In mode 2 the pushed window replaces the whole
                // list; in other modes the rows are passed to addAll on the same list.
                override fun onNext(t: OptionChainStream) {
                    super.onNext(t)
                    val dataList = optionTypeProvider.buildItems(t) as List<com.yx.quote.domainmodel.model.quote.data.OptionChainData>? ?: return
                    if (dataList.isEmpty()) {
                        return
                    }
                    if (mode == 2) {
                        adapter.items.replaceAll(dataList)
                    } else {
                        adapter.items.addAll(dataList)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    setWatchDisposable(d)
                }
            })
    }

    fun getMode() = mode

    fun setMode(mode: Int) {
        this.mode = mode
    }

    private fun showFilterPopup() {
        filterPopup.showAsDropDown(mViewBinding.tvLimit)
        DensityUtils.setBackgroundAlpha(mActivity, 0.8f)
    }

    /**
     * Needs both the quote and the stock; without either it does nothing. A missing or zero date,
     * an empty stock id or a hidden fragment shows the success view over the current rows and
     * sends no request. isReset shows the loading view now, clears the rows when the result
     * arrives and then scrolls to the price.
     */
    private fun loadOptionChain(isReset: Boolean) {

        val currentQuote = viewModel.optionRelatedQuote.value?.quote_data ?: return
        val origin = viewModel.optionRelatedStock.value ?: return
        val timeStamp = viewModel.maturityDateLiveData.value
        val maturityPeriodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        if (timeStamp == null) {
            mViewBinding.stateLayout.showSuccessView()
            return
        }

        val strikePrice: Double =
            if (mode == 2) currentQuote.now else 0.0

        if (TextUtils.isEmpty(origin.id) ||
            timeStamp == 0L
            || !isShowing()
        ) {
            mViewBinding.stateLayout.showSuccessView()
            return
        }
        if (isReset) {
            mViewBinding.stateLayout.showLoadingView()
        }
        // Both streams are dropped so an older response or push cannot write into the new list.
        dispose()
        disposeWatch()

        QuoteModelHelper.getQuoteManager().requestStream(
            QuoteManager.buildOptionChainStream(
                origin,
                timeStamp,
                strikePrice,
                pageSize,
                mode,
                maturityPeriodType
            )
        ).filter(ChainDataSourceFilter).filter(SuccessFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeNextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    setDataDisposable(d)
                }

                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    val decoration = this@OptionChainFragment.decoration
                    // Outside mode 2 the decoration shows every price.
                    decoration.setShowAllPrice(mode != 2)
                    val dataList = optionTypeProvider.buildItems(t) as List<com.yx.quote.domainmodel.model.quote.data.OptionChainData>?
                    if (isReset) {
                        adapter.items.clear()
                    }
                    if (!dataList.isNullOrEmpty()) {
                        adapter.items.addAll(dataList)
                    }

                    // Without a reset, an empty response keeps the existing rows, so the empty
                    // view appears only when nothing is left.
                    if (adapter.items.size() == 0) {
                        mViewBinding.stateLayout.showEmptyView()
                    } else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                    if (isReset) {// 滚动到实时价格的位置
                        scrollToCurrentPrice()
                    }
                    // Posting waits for layout, so the visible positions reflect the new rows
                    // before the push stream starts at the global frequency.
                    mViewBinding.recyclerView.post {
                        val layoutManager =
                            mViewBinding.recyclerView.layoutManager as? LinearLayoutManager
                        layoutManager?.let {
                            watchVisibleRange(
                                it.findFirstVisibleItemPosition(),
                                it.findLastVisibleItemPosition(),
                                GlobalSettingManager.get().rankPallFreq
                            )
                        }
                    }
                }
            })
    }

    /**
     * Scrolls so that the row nearest the last price sits just above mid-height. A -1 from
     * findPositionForPrice is clamped to row 0.
     */
    private fun scrollToCurrentPrice() {

        val currentPrice = viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0
        val index = adapter.findPositionForPrice(currentPrice).coerceAtLeast(0)

        val height = mViewBinding.stateLayout.height
        // Returns while the state layout has not been measured, since the offset would be
        // meaningless.
        if (height <= 0.0) {
            return
        }
        // Example: height 1200 px, row 120 px and 6 dp = 18 px gives an offset of 600 - 120 - 18 =
        // 462 px from the top.
        val top = (height / 2f - resources.getDimensionPixelSize(R.dimen.option_chain_item_height) -
                DensityUtils.dp2px(6f))
        layoutManager.scrollToPositionWithOffset(index, top.toInt())
    }

    /**
     * The snapshot uses this filter and SuccessFilter, while the push stream uses DataSourceFilter
     * and ChainSuccessFilter. Each pair tests the same two flags, so only successful data-source
     * emissions reach the observers.
     */
    private object ChainDataSourceFilter : Predicate<OptionChainStream> {
        override fun test(t: OptionChainStream): Boolean {
            return t.isDataSource
        }
    }

    private object DataSourceFilter : Predicate<OptionChainStream> {
        override fun test(t: OptionChainStream): Boolean {
            return t.isDataSource
        }
    }

    private object SuccessFilter : Predicate<OptionChainStream> {
        override fun test(t: OptionChainStream): Boolean {
            return t.isSuccessed
        }
    }

    private object ChainSuccessFilter : Predicate<OptionChainStream> {
        override fun test(t: OptionChainStream): Boolean {
            return t.isSuccessed
        }
    }

    companion object
}
