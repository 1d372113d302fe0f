/*
 * Shows an option chain as a list of rows, each pairing a call with the put at the same index, for
 * the maturity date held in a shared view model. loadOptionChain makes a one-shot request that
 * fills the adapter and can scroll to the underlying's current price; it then calls
 * refreshVisibleRange, which opens a watch stream for the rows on screen. requestDisposable and
 * watchDisposable hold those two subscriptions, and both are disposed before each new load and
 * whenever the fragment is hidden. pageCount and requestType, read from shared preferences and
 * updated from optionChainLen, choose how requests are framed: type 2 centres on the current price
 * with a fixed count, and type 0 starts from the first visible strike.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionChainListBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionAllDecoration
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.adapter.OptionChainAllListAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import optionchain.OptionChainRow
import kotlin.math.max

class OptionChainAllListFragment : BaseBindFragment<FragmentOptionChainListBinding>() {

    companion object {
        /**
         * The boolean is stored as the mode flag. true makes the view model come from the host
         * activity, and false takes it from the grandparent fragment.
         */
        fun newInstance(boolean: Boolean, from_trade: Int): OptionChainAllListFragment {
            val fragment = OptionChainAllListFragment()
            val bundle = Bundle()
            bundle.putBoolean("KEY_MODE_ACTIVITY", boolean)
            bundle.putInt("from_trade", from_trade)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val isModeActivity by lazy {
        // Without an arguments bundle this falls back to activity mode. With a bundle that lacks
        // the key, getBoolean gives false.
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }

    /**
     * Both branches cast to IOptionViewModel, so whichever view model class is chosen must
     * implement it. The non-activity branch requires this fragment to sit two fragment levels
     * deep, or the cast of a null parent throws.
     */
    private val optionViewModel: IOptionViewModel by lazy {
        if (isModeActivity) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner)
                .get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    private val fromTrade by lazy {
        arguments?.getInt("from_trade") ?: 0
    }

    /**
     * Holds the one-shot load subscription from loadOptionChain. watchDisposable below holds the
     * continuous stream from refreshVisibleRange.
     */
    var requestDisposable: Disposable? = null
    var watchDisposable: Disposable? = null
    /**
     * The number of rows requested around the current price when requestType is 2. A value of 0
     * means no fixed count.
     */
    private var pageCount: Int = 0

    // 2 when a page count is set (request around the current price), otherwise 0
    var requestType: Int = 0
        private set

    /**
     * Built on the adapter's own item list, so rows added later are visible to the decoration.
     * quoteInfo is filled in by the quote observer.
     */
    private val decoration: OptionAllDecoration by lazy {
        OptionAllDecoration(adapter.items)
    }

    private val layoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    /**
     * The first listener opens the detail page of the row's call and the second opens its put.
     * Out-of-range positions and a null Stock are ignored.
     */
    private val adapter by lazy {
        OptionChainAllListAdapter().apply {
            setClickListeners({ pos ->
                if (pos >= 0 && pos < items.size){
                    val optionExQuote = (items[pos] as OptionChainRow).call
                    Stock.newStock(optionExQuote.market, optionExQuote.code)?.let {
                        StockDetailActivity.launcher.startWithSecuId(mActivity, it)
                    }
                }
            }, { pos ->
                if (pos >= 0 && pos < items.size){
                    val optionExQuote = (items[pos] as OptionChainRow).put
                    Stock.newStock(optionExQuote.market, optionExQuote.code)?.let {
                        StockDetailActivity.launcher.startWithSecuId(mActivity, it)
                    }
                }
            })
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        // A stored count of, say, 20 gives requestType 2. A missing or zero value gives type 0.
        pageCount = SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        requestType = if(pageCount != 0) 2 else 0
    }

    /**
     * The lazy layout manager and decoration live as long as the fragment, while the view does
     * not. They are detached here so the next onViewCreated can attach them to a new RecyclerView,
     * since a LinearLayoutManager may belong to only one RecyclerView at a time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.layoutManager = null
        mViewBinding.recyclerView.itemAnimator = null
        mViewBinding.recyclerView.removeItemDecoration(decoration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.stateLayout.emptyTextView.text = ResUtils.getStringFromTop(R.string.empty_default)
        mViewBinding.recyclerView.layoutManager = layoutManager
        mViewBinding.recyclerView.itemAnimator = null
        mViewBinding.recyclerView.addItemDecoration(decoration)
        // Keeps up to 10 recycled holders of view type 0.
        mViewBinding.recyclerView.recycledViewPool.setMaxRecycledViews(0, 10)
        mViewBinding.recyclerView.adapter = adapter
        // Each scroll that changes the visible range restarts the watch for the new rows, using
        // the default refreshFreq of 0.
        mViewBinding.recyclerView.addOnScrollListener(object : OnScrollListenerWrap() {
            override fun onVisibleRangeChanged(firstVisibleIndex: Int, lastVisibleIndex: Int) {
                refreshVisibleRange(firstVisibleIndex, lastVisibleIndex)
            }
        })
        optionViewModel.run {
            // A new maturity date reloads from scratch, clearing the rows and scrolling to the
            // current price.
            maturityDateLiveData.observe(viewLifecycleOwner) {
                loadOptionChain(true)
            }
            // A length of 0 switches to first-visible-strike mode, and any other value switches to
            // a count-around-price request with that many rows.
            optionChainLen.observe(viewLifecycleOwner) {
                pageCount = it
                requestType = if(it == 0) 0 else 2
                loadOptionChain(true)
            }
            optionRelatedQuote.observe(viewLifecycleOwner) {
                val pre = it?.quote_data?.now ?: 0.0
                adapter.apply {
                    currentPrice = pre
                }
                // loadOptionChain returns early while no quote exists, so the first non-null quote
                // starts the initial load. Later quotes only redraw the decoration and rebind the
                // visible rows, passing the new price as the change payload.
                if (decoration.quoteInfo == null && it != null) {
                    loadOptionChain(true)
                    decoration.quoteInfo = it
                }
                // 刷新价格的时候，更新group的item
                else {
                    decoration.quoteInfo = it
                    mViewBinding.recyclerView.invalidateItemDecorations()
                    val start = layoutManager.findFirstVisibleItemPosition()
                    val end = layoutManager.findLastVisibleItemPosition()
                    if (start != RecyclerView.NO_POSITION) {
                        // For example, visible rows 5 to 14 give a count of 10.
                        val count = end - start + 1
                        adapter.notifyItemRangeChanged(start, count, it?.quote_data?.now ?: 0.0)
                    }
                }
            }
        }
    }

    /**
     * 标记可见状态改变   Fragment特有的
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            // Rows are cleared and scrolled to the price only when the list is empty. Otherwise
            // the existing rows stay and the new result is appended to them.
            loadOptionChain(adapter.items.size == 0)
        } else {
            dispose()
            disposeWatch()
        }
    }

    /**
     * Needs the quote, its quote_data, the stock and a non-zero maturity date, plus a non-empty
     * stock id; otherwise it does nothing. midPrice is the current price only for type 2 and 0.0
     * otherwise.
     */
    private fun loadOptionChain(isScrollTo: Boolean) {
        val optionExQuote = optionViewModel.optionRelatedQuote.value ?: return
        val optionQuote = optionExQuote.quote_data ?: return
        val price = optionQuote.now
        val stock = optionViewModel.optionRelatedStock.value ?: return
        val selectTime: Long = optionViewModel.maturityDateLiveData.value ?: return
        val periodType = optionViewModel.maturityPeriodTypeLiveData.value ?: 0
        val midPrice = if (requestType != 2) 0.0 else price
        if (TextUtils.isEmpty(stock.id) || selectTime == 0L) {
            return
        }

        if(isScrollTo) {
            mViewBinding.stateLayout.showLoadingView()
        }

        // Both old subscriptions are cancelled first so that results from an earlier date or
        // length cannot land in the list.
        dispose()
        disposeWatch()
        QuoteModelHelper.getQuoteManager().requestStream(
            QuoteManager.buildOptionChainStream(
                stock, selectTime, midPrice, pageCount, requestType, periodType
            )
        ).filter { it.isDataSource }
            .filter { it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeNextObserver<OptionChainStream>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    requestDisposable = d
                }

                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    // Clearing happens only for a full reload. A non-scrolling load keeps the
                    // existing rows.
                    if(isScrollTo) {
                        adapter.items.clear()
                    }
                    // Both sides must be non-empty. Rows are paired by index, so the put list
                    // needs at least as many entries as the call list, or t.put[idx] throws.
                    if(t.call.isNullOrEmpty() || t.put.isNullOrEmpty()) {
                        mViewBinding.stateLayout.showEmptyView()
                        return
                    }
                    val list = t.call.mapIndexed { idx, call ->
                        val put = t.put[idx]
                        // Each row takes the call's strike price as its strike.
                        OptionChainRow(call,put,call.strikePrice)
                    }
                    if(list.isEmpty()){
                        mViewBinding.stateLayout.showEmptyView()
                        return
                    }
                    adapter.items.addAll(list)
                    if(adapter.items.size == 0) {
                        mViewBinding.stateLayout.showEmptyView()
                    }else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                    if (isScrollTo) {
                        scrollToCurrentPrice()
                    }
                    // Posting waits until the RecyclerView has laid out the new rows, so the first
                    // and last visible positions match them. The watch is then started with
                    // rankPallFreq as refreshFreq.
                    mViewBinding.recyclerView.post {

                        ((mViewBinding.recyclerView.layoutManager as? LinearLayoutManager)?:return@post).let {
                            refreshVisibleRange(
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
     * A strike index below 0, such as -1, is clamped to row 0. With a height of 1000 px and 2 px
     * per dp, the offset is 300 - 92 - 200 = 8 px below the top.
     */
    private fun scrollToCurrentPrice() {
        val optionExQuote = optionViewModel.optionRelatedQuote.value
        val curPrice = optionExQuote?.quote_data?.now ?: 0.0
        val curPos = max(adapter.indexOfStrike(curPrice), 0)
        val hListHeight = mViewBinding.stateLayout.height
        // Until the layout has measured a height, no scroll is done.
        if (hListHeight <= 0) return
        val scrollOffset =
            hListHeight * 0.3f - DensityUtils.dp2px(46f) - DensityUtils.dp2px(100f)
        layoutManager.scrollToPositionWithOffset(curPos, scrollOffset.toInt())
    }

    /**
     * Opens a watch stream covering the given visible range and merges each update into the
     * adapter's rows.
     */
    fun refreshVisibleRange(
        firstVisibleIndex: Int,
        lastVisibleIndex: Int,
        refreshFreq: Int = 0,
    ) {
        val stockInfo = optionViewModel.optionRelatedStock.value ?: return
        val optionExQuote = optionViewModel.optionRelatedQuote.value
        val optionExtra = optionExQuote
        val optionQuote = optionExtra?.quote_data
        val optionChains = adapter.items
        val selectTime: Long = optionViewModel.maturityDateLiveData.value ?: return
        val periodType = optionViewModel.maturityPeriodTypeLiveData.value?:0

        // Stops on out-of-range indices and on any range with fewer than two rows. For example,
        // first 3 and last 3 returns here.
        if (firstVisibleIndex < 0 || firstVisibleIndex >= optionChains.size ||
            lastVisibleIndex >= optionChains.size || lastVisibleIndex <= firstVisibleIndex
        ) return
        var price = optionQuote?.now ?: 0.0
        // In type 0 the request starts at the strike of the first visible row and counts the
        // visible rows, so rows 3 to 12 give 10. Type 2 keeps the current price and pageCount.
        if(requestType != 2) {
            price = optionChains[firstVisibleIndex]?.strikePrice ?: 0.0
        }

        val count = if(requestType == 2) {
            pageCount
        } else {
            lastVisibleIndex - firstVisibleIndex + 1
        }
        // Nothing is watched while the fragment is not showing.
        if (TextUtils.isEmpty(stockInfo.id) || selectTime == 0L || !isShowing()) {
            return
        }
        // Only one watch runs at a time, because the previous one is cancelled before subscribing
        // again.
        disposeWatch()
        QuoteModelHelper.getQuoteManager().beginWatchStream(
            QuoteManager.buildOptionChainStream(
                stockInfo, selectTime, price, count, requestType, periodType)
            ,GlobalSettingManager.get().rankPallFreq,
            refreshFreq
        )
            .filter { it.isDataSource }
            .filter { it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<OptionChainStream>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    watchDisposable = d
                }

                override fun onNext(t: OptionChainStream) {
                    super.onNext(t)
                    if (t.call.isNullOrEmpty() || t.put.isNullOrEmpty()) return
                    val list = t.call.mapIndexed { idx, call ->
                        val put = t.put[idx]
                        OptionChainRow(call,put,call.strikePrice)
                    }
                    if (list.isEmpty()) return

                    // A type 2 update replaces the whole list with the new rows. A type 0 update
                    // appends its rows to the existing items.
                    if(requestType == 2) {
                        optionChains.replaceAll(list)
                    } else {
                        optionChains.addAll(list)
                    }
                }

            })
    }

    /**
     * Cancels only the one-shot request. The watch is left running.
     */
    fun dispose() {
        requestDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Cancels only the watch stream, leaving any pending one-shot request untouched.
     */
    private fun disposeWatch() {
        watchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
