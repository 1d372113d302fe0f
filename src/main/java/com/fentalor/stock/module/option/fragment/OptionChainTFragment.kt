/*
 * Shows an option chain as a list in which each row pairs a call and a put, and keeps the rows on
 * screen updated. The view model comes from the host activity or from a fragment two levels up,
 * and changes to its maturity date, chain length and underlying quote trigger reloads through
 * requestOptionChain. A load requests a one-shot chain stream, fills the adapter's items, scrolls
 * the row nearest the underlying price to mid-screen, then starts watchVisibleRange on the visible
 * rows. requestDisposable and watchDisposable hold the two subscriptions, and each new load
 * cancels both. chainMode is 2 when a page count is set and 0 otherwise, which changes what is
 * requested and whether updates replace or extend the list.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.databinding.FragmentOptionChainBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionAllDecoration
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.adapter.OptionTChainAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.DensityUtils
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

class OptionChainTFragment : BaseBindFragment<FragmentOptionChainBinding>() {
    var requestDisposable: Disposable? = null
    var watchDisposable: Disposable? = null
    /**
     * Defaults to true when the fragment was built without arguments.
     */
    private val isActivityMode by lazy {
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }
    private val fromTrade by lazy {
        arguments?.getInt("from_trade") ?: 0
    }

    // The host activity owns the view model in activity mode, otherwise the stock detail fragment two levels up
    private val viewModel: IOptionViewModel by lazy {
        if (isActivityMode) {
            ViewModelProvider(mActivity as ViewModelStoreOwner)[OptionChainViewModel::class.java] as IOptionViewModel
        } else {
            // Requires a fragment two levels up that can own view models; if either parent is
            // null, the cast of null to a non-null type throws.
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner)[StockDetailViewModel::class.java] as IOptionViewModel
        }
    }


    companion object {
        fun create(
            isActivityMode: Boolean,
            fromTrade: Int,
        ): OptionChainTFragment {
            return OptionChainTFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("KEY_MODE_ACTIVITY", isActivityMode)
                    putInt("from_trade", fromTrade)
                }
            }
        }

    }

    private val decoration by lazy {
        // Shares the adapter's item list, so the decoration always sees the same rows the adapter
        // shows.
        OptionAllDecoration(adapter.items)
    }
    private val layoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    private val adapter by lazy {
        OptionTChainAdapter(mActivity).apply {
            // The first listener opens the call contract of the tapped row and the second opens
            // the put contract; an index outside the items is ignored, and nothing opens when
            // Stock.newStock gives null.
            setClickListeners(
                {
                    if (it >= 0 && it < items.size()) {
                        items[it].callData.let { data ->
                            Stock.newStock(data.market, data.code)?.let { stock ->
                                StockDetailActivity.launcher.startWithSecuId(mActivity, stock)
                            }
                        }
                    }
                },
                {
                    if (it >= 0 && it < items.size()) {
                        items[it].putData.let { data ->
                            Stock.newStock(data.market, data.code)?.let { stock ->
                                StockDetailActivity.launcher.startWithSecuId(mActivity, stock)
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Rows per page sent with chain requests; 0 means no fixed page, which selects chainMode 0.
     */
    private var pageCount = 0
    var chainMode: Int = 0

    override fun getBundleData() {
        super.getBundleData()
        // Seeds the page count from the saved setting before the view exists, so the first request
        // already uses the right mode.
        pageCount = SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        chainMode = if (pageCount != 0) 2 else 0
    }

    override fun onDestroyView() {
        // The lazy layout manager and decoration outlive the view, so they are detached here; a
        // LayoutManager still attached to the old RecyclerView cannot be given to the new one in
        // the next onViewCreated.
        mViewBinding?.recyclerView?.run {
            layoutManager = null
            itemAnimator = null
            removeItemDecoration(decoration)
        }
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(mViewBinding.recyclerView) {
            layoutManager = this@OptionChainTFragment.layoutManager
            itemAnimator = null
            addItemDecoration(decoration)
            // Keeps up to 10 recycled row views of view type 0.
            recycledViewPool.setMaxRecycledViews(0, 10)
            adapter = this@OptionChainTFragment.adapter
            addOnScrollListener(object : OnScrollListenerWrap() {
                override fun onScrolled(dx: Int, dy: Int) {
                    watchVisibleRange(dx, dy)
                }
            })
        }
        viewModel.apply {
            maturityDateLiveData.observe(viewLifecycleOwner) {
                requestOptionChain(true)
            }
            optionChainLen.observe(viewLifecycleOwner) {
                // A length of 0 switches to mode 0, any other length to mode 2, and the list is
                // reloaded from scratch.
                pageCount = it
                chainMode = if (it == 0) 0 else 2
                requestOptionChain(true)
            }
            optionRelatedQuote.observe(viewLifecycleOwner) {
                // Pushes the new underlying price into the adapter on every quote change, or 0.0
                // when the quote or its price is missing.
                adapter.underlyingPrice = it?.quote_data?.now ?: 0.0
                // The first non-null quote triggers a full load, because requestOptionChain
                // returns early while no price is known; later quotes only refresh what is on
                // screen.
                if (decoration.quoteInfo == null && it != null) {
                    requestOptionChain(true)
                    decoration.quoteInfo = it
                } else {
                    decoration.quoteInfo = it
                    mViewBinding.recyclerView.invalidateItemDecorations()
                    val first = layoutManager.findFirstVisibleItemPosition()
                    val last = layoutManager.findLastVisibleItemPosition()
                    if (first != -1) {
                        // Passes the price as the payload, so only the visible rows rebind; for
                        // example, first 5 and last 12 notify 8 rows starting at 5.
                        adapter.notifyItemRangeChanged(first, last - first + 1, it?.quote_data?.now ?: 0.0)
                    }
                }

            }
        }
    }

    override fun onVisibleChange(isVisibility: Boolean) {
        super.onVisibleChange(isVisibility)
        if (isVisibility) {
            // Becoming visible reloads from scratch only when the list is empty; hiding cancels
            // both the load and the live watch.
            requestOptionChain(adapter.items.size() == 0)
        } else {
            dispose()
            disposeWatch()
        }
    }


    fun dispose() {
        requestDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun disposeWatch() {
        watchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun scrollToCurrentPrice() {
        val currentPrice = viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0
        val position = adapter.getPositionForPrice(currentPrice)
        val scrollViewHeight = mViewBinding.stateLayout.height
        // Before the layout has been measured the height is 0, and scrolling is skipped.
        if (scrollViewHeight <= 0) return
        // Places the row for the current price about mid-screen: with a height of 1000 px and 46dp
        // converting to 138 px, the row's top lands 362 px from the top.
        val offset = scrollViewHeight * 0.5f - DensityUtils.dp2px(46f)
        layoutManager.scrollToPositionWithOffset(position.coerceAtLeast(0), offset.toInt())
    }

    private fun requestOptionChain(
        isRefresh: Boolean,
    ) {
        val quoteInfo = viewModel.optionRelatedQuote.value
        // With no price or no stock the call returns without changing the state layout.
        val currentPrice = quoteInfo?.quote_data?.now ?: return
        val stock = viewModel.optionRelatedStock.value ?: return
        val date = viewModel.maturityDateLiveData.value
        val typeFrequency = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val realTime = if(chainMode == 2) currentPrice else 0.0
        // With no maturity date there is nothing to load, so any loading view is replaced by the
        // content view.
        if (date == null){
            mViewBinding.stateLayout.showSuccessView()
            return
        }
        // Loads only for a stock with an id, a non-zero date and a fragment that is showing;
        // otherwise the content view is shown as it is.
        if (!TextUtils.isEmpty(stock.id) && date != 0L && isShowing) {
            if (isRefresh) {
                mViewBinding.stateLayout.showLoadingView()
            }
            // Cancelling both subscriptions first keeps an older load or watch from writing into
            // the list after this one starts.
            dispose()
            disposeWatch()
            QuoteModelHelper.getQuoteManager().requestStream(
                QuoteManager.buildOptionChainStream(
                    stock,
                    date,
                    realTime,
                    pageCount,
                    chainMode,
                    typeFrequency,
                ),



                ).filter { it.isDataSource }.filter { it.isSuccessed }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeNextObserver<OptionChainStream>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        requestDisposable = d
                    }

                    override fun onSuccess(t: OptionChainStream) {
                        super.onSuccess(t)
                        // Only a refresh clears the old rows; otherwise the new rows are appended.
                        if (isRefresh) adapter.items.clear()
                        val call = t.call
                        val put = t.put
                        if (call.isNullOrEmpty() || put.isNullOrEmpty()) {
                            mViewBinding.stateLayout.showEmptyView()
                            return
                        }
                        // Each row pairs the call and the put at the same index
                        val entities = call.mapIndexed { index, data ->
                            OptionChainRow(
                                data, t.put[index],
                                data.strikePrice,
                            )
                        }
                        if (entities.isEmpty()) {
                            mViewBinding.stateLayout.showEmptyView()
                            return
                        }
                        adapter.items.addAll(entities)
                        if (adapter.items.size() == 0) {
                            mViewBinding.stateLayout.showEmptyView()
                        } else {
                            mViewBinding.stateLayout.showSuccessView()
                        }
                        if (isRefresh) {
                            scrollToCurrentPrice()
                        }

                        // Posting waits until the RecyclerView has laid out the new rows, so the
                        // first and last visible positions are current; the global frequency
                        // setting is passed as the watch delay.
                        mViewBinding.recyclerView.post {
                            val layoutManager =
                                mViewBinding.recyclerView.layoutManager as? LinearLayoutManager ?: return@post
                            val startPos = layoutManager.findFirstVisibleItemPosition()
                            val endPos = layoutManager.findLastVisibleItemPosition()
                            watchVisibleRange(
                                startPos,
                                endPos,
                                GlobalSettingManager.get().rankPallFreq,
                            )

                        }
                    }
                })
        } else {
            mViewBinding.stateLayout.showSuccessView()
        }
    }


    // Subscribes to live updates for the rows between the given positions
    fun watchVisibleRange(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        delay: Int = 0,
    ) {
        val stock: Stock = viewModel.optionRelatedStock.value ?: return
        val date: Long = viewModel.maturityDateLiveData.value ?: return
        val typeFrequency = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val items = adapter.items
        val size = items.size()
        // Skips the watch when the range is not inside the items or covers fewer than two rows;
        // for 20 items, 3 to 10 passes, while 5 to 5 or 3 to 20 returns.
        if (firstVisibleItemPosition < 0 || firstVisibleItemPosition >= size || lastVisibleItemPosition >= size ||
            lastVisibleItemPosition <= firstVisibleItemPosition
        ) {
            return
        }
        val quoteInfo = viewModel.optionRelatedQuote.value
        val currentPrice = quoteInfo?.quote_data?.now ?: 0.0
        // Mode 2 centres the request on the underlying price; mode 0 starts from the currentPrice
        // of the first visible row.
        val realTime = if(chainMode == 2) currentPrice else items[firstVisibleItemPosition]?.currentPrice ?: 0.0
        // Mode 2 asks for the saved page count; mode 0 asks for as many rows as are visible, for
        // example 8 for positions 3 to 10.
        val pageLen = if (chainMode == 2) {
            pageCount
        } else {
            lastVisibleItemPosition - firstVisibleItemPosition + 1
        }
        if (!TextUtils.isEmpty(stock.id) && date != 0L && isShowing) {
            // Only one watch runs at a time; starting a new range cancels the previous one.
            disposeWatch()

            QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildOptionChainStream(
                stock,
                date,
                realTime,
                pageLen,
                chainMode,
                typeFrequency,
            ),GlobalSettingManager.get().rankPallFreq,delay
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
                        val call = t.call
                        val put = t.put
                        // An update with no calls or no puts is dropped and the current rows stay.
                        if (call.isNullOrEmpty() || put.isNullOrEmpty()) return
                        val entities = call.mapIndexed { index, data ->
                            OptionChainRow(
                                data,
                                t.put[index],
                                data.strikePrice,
                            )
                        }
                        if (entities.isEmpty()) return
                        // In mode 2 each update holds the whole page, so it replaces the list; in
                        // mode 0 the rows are appended.
                        if (chainMode == 2) {
                            items.replaceAll(entities)
                        } else {
                            items.addAll(entities)
                        }

                    }
                })
        }
    }

}
