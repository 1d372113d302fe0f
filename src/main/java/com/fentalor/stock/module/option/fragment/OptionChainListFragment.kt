/*
 * Shows the call or put side of an option chain for the stock and maturity date held in a shared
 * view model. Changes to the maturity date, the chain length or the first quote run
 * requestOptionChain, a one-shot request that refills the adapter, scrolls toward the current
 * price and posts watchVisibleRange. That method starts a repeating watch for the rows on screen.
 * The watch's disposable sits in one field, so a new request, a new watch or hiding the page
 * cancels it. chainMode and pageCount decide whether requests centre on the current price or on
 * the visible rows.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionChainListBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDecoration
import com.fentalor.stock.module.option.adapter.OptionChainListAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent

class OptionChainListFragment : BaseChainFragment<FragmentOptionChainListBinding>() {

    /**
     * Holds only the watch from watchVisibleRange, set in its onSubscribe. The one-shot request in
     * requestOptionChain is bound to the PAUSE event instead and is not stored here.
     */
    private var disposable: Disposable? = null

    /**
     * Mode 2 centres requests on the current price with pageCount rows. Mode 0 starts at the first
     * visible strike and asks for the visible row count.
     */
    private var chainMode = 2
    /**
     * Chain length sent in mode 2; zero selects mode 0.
     */
    private var pageCount = 0

    /**
     * 1 shows calls and 2 shows puts, as written by newInstance; it defaults to calls when there
     * are no arguments.
     */
    private val optionType by lazy { arguments?.getInt("key_option_type") ?: 1 }
    private val fromTrade by lazy { arguments?.getInt("from_trade") ?: 0 }
    private val modeActivity by lazy { arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true }

    private val adapter: OptionChainListAdapter by lazy {
        // Built once per fragment instance, so the adapter and its item list outlive view
        // recreation.
        OptionChainListAdapter(mViewBinding.recyclerView).apply {
            // Opens the detail page of the clicked option
            callback = OnCommonCallback<Int> { position ->
                val data = items[position] as OptionChainData
                // Stock.newStock can return null, and then the click opens nothing.
                val stock = Stock.newStock(data.market, data.code, data.name)
                if (stock != null) {
                    StockDetailActivity.launcher.startWithSecuId(mActivity, stock)
                }
            }
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        // A stored length of 0, which is also the default when nothing is stored, selects mode 0.
        // Any other value selects mode 2: a stored 20 gives chainMode 2 with 20 rows.
        pageCount =
            SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        chainMode = if (pageCount != 0)
            2
        else
            0
    }

    /**
     * With modeActivity, which defaults to true, the list shares the activity's
     * OptionChainViewModel. Otherwise it reads the StockDetailViewModel of its grandparent
     * fragment. Both are used only through IOptionViewModel.
     */
    private val viewModel: IOptionViewModel by lazy {
        if (modeActivity) {
            ViewModelProvider(mActivity as ViewModelStoreOwner)[OptionChainViewModel::class.java] as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner)[StockDetailViewModel::class.java] as IOptionViewModel
        }
    }

    /**
     * Receives the adapter's item list and keeps the last quote, which onOptionQuoteChanged uses
     * to choose between refetching and redrawing.
     */
    private val decoration: OptionDecoration by lazy { OptionDecoration(adapter.items) }

    override fun onDestroyView() {
        super.onDestroyView()
        // The decoration is a fragment-level lazy that outlives the view, so it is detached here
        // before onViewCreated adds it to the next RecyclerView.
        mViewBinding.recyclerView.run {
            layoutManager = null
            itemAnimator = null
            removeItemDecoration(decoration)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.mode = optionType

        mViewBinding.stateLayout.emptyTextView.setText(ResourceUtil.getStringFromTop(R.string.empty_default))

        mViewBinding.recyclerView.run {
            itemAnimator = null
            layoutManager = LinearLayoutManager(mActivity)
            addItemDecoration(decoration)
            adapter = this@OptionChainListFragment.adapter
            // Each scroll passes the new first and last visible positions to the same handler that
            // onVisibleChange calls.
            addOnScrollListener(object : OnScrollListenerWrap() {
                override fun onScrolled(firstVisibleIndex: Int, lastVisibleIndex: Int) {
                    this@OptionChainListFragment.onVisibleRangeChanged(firstVisibleIndex, lastVisibleIndex)
                }
            })
        }

        mViewBinding.stateLayout.setOnReloadListener { onReloadClick() }

        viewModel.maturityDateLiveData.observe(viewLifecycleOwner) { onMaturityDateChanged(it) }

        // A new length replaces the value read from preferences and switches the mode: 0 when the
        // length is 0, else 2. It then refetches the chain.
        viewModel.optionChainLen.observe(viewLifecycleOwner) { pageCount ->
            this.pageCount = pageCount
            setChainMode(if (pageCount == 0) 0 else 2)
            requestOptionChain()
        }

        viewModel.optionRelatedQuote.observe(viewLifecycleOwner) { onOptionQuoteChanged(it) }
    }

    private fun onReloadClick() {
        requestOptionChain()
    }

    private fun onMaturityDateChanged(maturityDate: Long?) {
        requestOptionChain()
    }

    private fun onOptionQuoteChanged(info: QuoteInfo?) {
        // The first non-null quote triggers the chain request, because requestOptionChain returns
        // early until a current price exists.
        if (decoration.lastQuote == null && info != null) {
            requestOptionChain()
        } else if (!decoration.isFrozen) {
            // Later quotes only redraw the decorations, and only when the price changed and the
            // decoration is not frozen.
            val lastNow = decoration.lastQuote?.quote_data?.now
            val newNow = info?.quote_data?.now
            if (lastNow != newNow) {
                mViewBinding.recyclerView.invalidateItemDecorations()
            }
        }
        // Stored after the comparison so the next quote is compared with this one. A null quote
        // sets the adapter price to 0.0.
        decoration.lastQuote = info
        adapter.updatePrice(info?.quote_data?.now ?: 0.0)
    }

    fun setChainMode(chainMode: Int) {
        this.chainMode = chainMode
    }

    private fun scrollToNowPrice() {
        val price = adapter.price
        var index = adapter.indexOfStrike(price)
        // A negative index from indexOfStrike is clamped to the first row.
        index = index.coerceAtLeast(0);
        val height = mViewBinding.stateLayout.height;
        // The height is 0 before layout, and then no scroll is done.
        if (height <= 0) return
        // Places the strike row half the height minus 41dp below the top. For a 1000px layout at
        // density 3 that is 500 - 123 = 377px.
        val offset = height * .5f - UIUtil.dip2px(41f)
        (mViewBinding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            index,
            offset.toInt()
        )
    }


    private fun requestOptionChain() {
        // Quote, current price, stock and maturity date must all be present; if any is missing,
        // nothing is requested and no loading view is shown.
        val optionRelated = viewModel.optionRelatedQuote.value ?: return
        val price: Double = optionRelated.quote_data?.now ?: return
        val optionRelatedStock = viewModel.optionRelatedStock.value ?: return
        val maturityDate = viewModel.maturityDateLiveData.value ?: return
        val periodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val adapterItems = adapter.items
        // While the page is added but not showing and a maturity date is set, the old rows are
        // cleared before the request.
        if (isAdded && !isShowing() && maturityDate != 0L) {
            adapterItems.clear()
        }
        // Mode 2 centres the request on the current price, while mode 0 sends 0.0.
        val scPrice = if (chainMode == 2) price else 0.0
        if (TextUtils.isEmpty(optionRelatedStock.id) || maturityDate == 0L) return
        // Cancels the running watch so its updates cannot append to the list being refilled.
        disposable?.dispose()
        setLoading(true)
        mViewBinding.stateLayout.showLoadingView()
        QuoteModelHelper.getQuoteManager()
            .requestStream(
                QuoteManager.buildOptionChainStream(
                    optionRelatedStock,
                    maturityDate,
                    scPrice,
                    pageCount,
                    chainMode,
                    periodType
                )
            ).compose(bindUntilEvent(LifecycleEvent.PAUSE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<OptionChainStream>() {
                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    // Rows are replaced only when both sides arrived with equal length. Otherwise
                    // the old rows stay and only the state view below changes.
                    if (t.call != null && t.put != null && t.call.size == t.put.size) {
                        adapter.items.clear()
                        val list = if (optionType == 1) t.call else t.put
                        adapter.items.addAll(list)
                        if (isShowingPage()) {
                            scrollToNowPrice()
                        }
                        // Posted so the visible range is read after the RecyclerView has laid out
                        // the new rows; that range then starts the watch.
                        mViewBinding.recyclerView.post {
                            val layoutManager =
                                (mViewBinding.recyclerView.layoutManager as? LinearLayoutManager) ?: return@post
                            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                            watchVisibleRange(
                                firstVisibleItem,
                                lastVisibleItem,
                                GlobalSettingManager.get().rankPallFreq
                            )
                        }
                    }
                    // For example, a response with unequal call and put lists on an empty adapter
                    // shows the empty view.
                    if (adapter.items.size == 0) {
                        mViewBinding.stateLayout.showEmptyView()
                    } else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // Without a network the timeout view is shown. Otherwise the view depends on
                    // whether earlier rows are still present.
                    if (!NetUtil.isNetWorkConnected(mActivity)) {
                        mViewBinding.stateLayout.showTimeoutView()
                    } else if (adapter.items.size == 0) {
                        mViewBinding.stateLayout.showEmptyView()
                    } else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                }
            })
    }

    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        // Hiding stops the watch and showing an empty page fetches the whole chain. Showing a
        // filled page watches the rows on screen again.
        if (!isVisibleToUser) {
            disposable?.dispose()
        } else if (adapter.items.size == 0) {
            requestOptionChain()
        } else {
            val layoutManager = (mViewBinding.recyclerView
                .layoutManager as? LinearLayoutManager) ?: return
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            onVisibleRangeChanged(firstVisibleItem, lastVisibleItem)
        }
    }

    override fun watchVisibleRange(firstPosition: Int, lastPosition: Int, liveMode: Int?) {
        val optionRelatedStock = viewModel.optionRelatedStock.value ?: return
        val maturityDate = viewModel.maturityDateLiveData.value ?: return
        val periodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val adapterItems = adapter.items

        // Rejects NO_POSITION (-1), ranges past the list, and single-row or reversed ranges. For
        // example, first 3 and last 3 starts no watch.
        val isVisible = firstPosition >= 0 && firstPosition < adapterItems.size &&
                lastPosition < adapterItems.size && lastPosition > firstPosition
        if (!isVisible) {
            return
        }

        // 请求接口
        val optionRelated = viewModel.optionRelatedQuote.value
        val price: Double = optionRelated?.quote_data?.now ?: .0
        // In mode 0 the watch starts at the strike of the first visible row and covers exactly the
        // visible rows: first 5 and last 12 give len 8. Mode 2 uses the current price, or 0.0
        // without a quote, together with pageCount.
        val scPrice =
            if (chainMode == 2) price else (adapterItems[firstPosition] as OptionChainData?)?.strikePrice ?: 0.0
        val len =
            if (chainMode == 2) pageCount else lastPosition - firstPosition + 1
        // -----------------------------------追加数据--------------------------
        if (TextUtils.isEmpty(optionRelatedStock.id) || maturityDate == 0L) return
        if (!isShowing()) return
        // Only one watch runs at a time. The previous watch is cancelled, and the new subscription
        // replaces the field.
        this.disposable?.dispose()
        // The stream repeats at rankPallFreq with liveMode defaulting to 0. Only updates passing
        // both the data-source and success filters reach the observer on the main thread.
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(
                QuoteManager.buildOptionChainStream(
                    optionRelatedStock,
                    maturityDate,
                    scPrice,
                    len,
                    chainMode,
                    periodType
                ), GlobalSettingManager.get().rankPallFreq, liveMode ?: 0
            )
            .filter(StreamDataSourceFilter)
            .filter(StreamSuccessFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    this@OptionChainListFragment.disposable = d
                }

                override fun onNext(o: OptionChainStream) {
                    super.onNext(o)
                    val list =
                        if (optionType == 1) o.call else o.put
                    // Each update appends the chosen side to the existing rows.
                    adapter.items.addAll(list)
                }
            })
    }

    companion object {

        fun newInstance(
            isCallType: Boolean,
            modeActivity: Boolean,
            fromTrade: Int
        ): OptionChainListFragment {
            val fragment = OptionChainListFragment()
            val bundle = Bundle()
            // A call is stored as 1 and a put as 2; optionType reads the value back.
            bundle.putInt("key_option_type", if (isCallType) 1 else 2)
            bundle.putBoolean("KEY_MODE_ACTIVITY", modeActivity)
            bundle.putInt("from_trade", fromTrade)
            fragment.arguments = bundle
            return fragment
        }
    }
}
