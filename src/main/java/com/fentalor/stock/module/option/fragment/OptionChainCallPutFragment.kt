/*
 * Shows either the call or the put side of an option chain for the stock and maturity held in a
 * shared view model. The rows scroll horizontally together with a linked header scroll view.
 * Changes to the maturity date, the page size or the underlying quote all lead to loadOptionChain,
 * which makes a one-shot request and fills the adapter's sorted list with the chosen side. It may
 * then centre the list on the current price, and it posts a startWatch call that opens a live
 * stream for the visible rows. That stream's Disposable is kept in streamDisposable, which a new
 * load, a new watch or hiding the page disposes first, and the same sorted list backs both the
 * adapter and the row decoration.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionChainCallPutBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDecoration
import com.fentalor.stock.module.option.adapter.OptionChainAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollListener
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView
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
import io.reactivex.rxjava3.functions.Predicate
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent

class OptionChainCallPutFragment : BaseChainFragment<FragmentOptionChainCallPutBinding>() {

    companion object FragmentFactory {

        /**
         * Packs the side into key_option_type as 1 for call and 2 for put; the mode flag chooses
         * where the view model comes from, and from_trade is stored as given.
         */
        fun newInstance(isCall: Boolean, isActivity: Boolean, from_trade: Int): OptionChainCallPutFragment {
            val tabStrategyFragment = OptionChainCallPutFragment()
            val bundle = Bundle()
            bundle.putInt("key_option_type", if (isCall) 1 else 2)
            bundle.putBoolean("KEY_MODE_ACTIVITY", isActivity)
            bundle.putInt("from_trade", from_trade)
            tabStrategyFragment.arguments = bundle
            return tabStrategyFragment
        }
    }

    /**
     * Side to show: 1 picks the call list and any other value the put list; without arguments it
     * falls back to 1, while a missing key reads as 0 from the Bundle, which selects put.
     */
    private val optionType: Int by lazy {
        arguments?.getInt("key_option_type") ?: 1
    }

    /**
     * True means the view model is taken from the hosting activity, false means from the
     * grandparent fragment; defaults to true without arguments.
     */
    private val activityMode: Boolean by lazy {
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }

    private val fromTrade: Int by lazy {
        arguments?.getInt("from_trade") ?: 0
    }

    /**
     * Rows per page, from preferences or later from the optionChainLen observer; 0 means no page
     * size is set.
     */
    private var pageCount = 0

    /**
     * Holds only the live watch opened in startWatch; the one-shot request in loadOptionChain is
     * not kept here and ends on the PAUSE lifecycle event instead.
     */
    private var streamDisposable: Disposable? = null

    private val adapter: OptionChainAdapter by lazy {
        OptionChainAdapter(mViewBinding.recyclerView)
    }

    /**
     * Both branches are cast to IOptionViewModel, so either view model must expose the same
     * LiveData; being lazy, the first access has to come after the fragment is attached and, in
     * fragment mode, nested two levels deep.
     */
    private val viewModel: IOptionViewModel by lazy {
        if (activityMode) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner)
                .get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        // Example: a stored count of 20 gives chainMode 2 and pages of 20 rows anchored at the
        // current price; a stored 0 gives chainMode 0.
        pageCount = SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        chainMode = if (pageCount == 0) 0 else 2
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Colours the column that matches this fragment's side.
        adapter.setHighlightColumn(optionType)
        //初始化RecycleView
        val recyclerView = mViewBinding.recyclerView

        mViewBinding.statusLayout.emptyTextView.text = ResourceUtil.getStringFromTop(R.string.empty_default)

        // With no item animator, list replacements and live updates redraw without change
        // animations.
        recyclerView.setItemAnimator(null)
        recyclerView.setAdapter(adapter)

        val layoutManager = LinearLayoutManager(mActivity)
        recyclerView.setLayoutManager(layoutManager)

        recyclerView.addItemDecoration(decoration)

        // Ties the rows' horizontal offset to the header scroll view; the scroll callback set
        // below carries header scrolls back into the rows.
        recyclerView.linkScrollView(mViewBinding.horizontalScrollView)
        // Each change of the first and last visible positions is handed to onRangeChanged;
        // onVisibleChange repeats this call when the page is shown again.
        recyclerView.addOnScrollListener(object : OnScrollListenerWrap() {
            override fun onVisibleRangeChanged(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int) {
                onRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition)
            }
        })
        // The clicked row is read from the sorted list by adapter position and cast to
        // OptionChainData; if newStock returns null, nothing is opened.
        recyclerView.setOnClickCallBack { adapterPosition ->
            val optionChainData = adapter.getSortedList()[adapterPosition] as OptionChainData
            //点击查看指权详情
            val stock = Stock.newStock(
                optionChainData.market,
                optionChainData.code,
                optionChainData.name
            )
            if (stock != null) {
                StockDetailActivity.launcher.startWithSecuId(mActivity, stock)
            }
        }
        mViewBinding.horizontalScrollView.setScrollCallBack(object : LinkHorizontalScrollListener {
            override fun onScrolled(view: LinkHorizontalScrollView, offset: Int) {
                mViewBinding.recyclerView.synScroll(view, offset)
            }

            override fun onScrollIdle() {
                mViewBinding.recyclerView.onScrollEnd()
            }

            override fun onScrollStart(view: LinkHorizontalScrollView) {
                mViewBinding.recyclerView.onScrollStart(view)

            }

        })
        //重试
        mViewBinding.statusLayout.setOnReloadListener { onReload() }
        //MaturityDate到期时间变化
        viewModel.maturityDateLiveData.observe(
            viewLifecycleOwner,
            Observer { onMaturityDateChanged(it) })
        // Kept as a named observer field so onDestroyView can remove it explicitly.
        viewModel.optionChainLen.observe(viewLifecycleOwner, optionChainLenObserver)
        // The first non-null quote also triggers the initial load, because loadOptionChain returns
        // early until a current price exists.
        viewModel.optionRelatedQuote.observe(viewLifecycleOwner, Observer { onQuoteChanged(it) })
    }

    /**
     * The timestamp argument is ignored; loadOptionChain reads the date back from the view model.
     */
    private fun onMaturityDateChanged(timeStamp: Long?) {
        loadOptionChain()
    }


    /**
     * Lets through only streams whose isDataSource() is true; used together with SuccessFilter on
     * the live watch.
     */
    private object DataSourceFilter : Predicate<OptionChainStream> {
        override fun test(stream: OptionChainStream): Boolean {
            return stream.isDataSource()
        }
    }

    // 设置了每页条数时为2，否则为0
    private var chainMode: Int = 2

    /**
     * 请求期权链后   初始化定位和刷新
     */
    private fun loadOptionChain() {
        //请求期权链后   初始化定位和刷新
        val now =
            viewModel.optionRelatedQuote.value?.quote_data?.now ?: return
        // A missing price, stock or maturity date aborts the load; the period type defaults to 0.
        val stock = viewModel.optionRelatedStock.value ?: return
        val timeStamp = viewModel.maturityDateLiveData.value ?: return
        val periodType = viewModel.maturityPeriodTypeLiveData.value ?: 0

        val seq = adapter.getSortedList()

        // Rows are dropped up front only while the fragment is attached but not showing, so a
        // hidden page holds no rows from the previous request, while a visible page keeps them
        // until the reply replaces them.
        val clear = isAdded && !isShowing && timeStamp != 0L
        if (clear) {
            seq.clear()
        }
        // In paged mode the request is anchored at the current price; otherwise 0.0 is sent as the
        // anchor.
        val lastDate = if (chainMode == 2) {
            now
        } else {
            //取个默认值价格为0
            0.0
        }
        if (!TextUtils.isEmpty(stock.id) && timeStamp != 0L) {
            // Stops any live watch before the new request so its updates cannot be added into the
            // list being replaced.
            streamDisposable?.dispose()
            showLoading(true)
            mViewBinding.statusLayout.showLoadingView()
            // A one-shot request, cut off on PAUSE and delivered on the main thread, where the
            // views are touched.
            QuoteModelHelper.getQuoteManager()
                .requestStream(
                    QuoteManager.buildOptionChainStream(
                        stock,
                        timeStamp,
                        lastDate,
                        pageCount,
                        chainMode,
                        periodType
                    )
                )
                .compose(bindUntilEvent(LifecycleEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleNextObserver<OptionChainStream>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Without a network the timeout view is shown, offering reload; with a
                        // network an error keeps whatever rows exist and shows the empty view only
                        // when there are none.
                        val hasNet = NetUtil.isNetWorkConnected(mActivity)
                        if (!hasNet) {
                            mViewBinding.statusLayout.showTimeoutView()
                        } else {

                            if (adapter.getSortedList().size == 0)
                                mViewBinding.statusLayout.showEmptyView()
                            else
                                mViewBinding.statusLayout.showSuccessView()
                        }
                    }

                    override fun onSuccess(optionChainDataList: OptionChainStream) {
                        super.onSuccess(optionChainDataList)
                        // The reply is used only when both sides exist and have equal length;
                        // otherwise the old rows stay and only the status view below changes.
                        if (optionChainDataList.call != null && optionChainDataList.put != null && optionChainDataList.call.size == optionChainDataList.put.size) {
                            adapter.getSortedList().clear()
                            adapter.getSortedList()
                                .addAll(
                                    if (optionType == 1) optionChainDataList.call else optionChainDataList.put
                                )

                            // Centring runs after the rows are added so that the row for the
                            // current price can be found in the list.
                            if (needsCenterScroll()) {
                                scrollToCenterRow()
                            }
                            // Posted so layout has run and the visible positions reflect the new
                            // rows before watching; rankPallFreq is passed in as the priority
                            // argument.
                            mViewBinding.recyclerView.post {
                                val layoutManager = mViewBinding.recyclerView?.layoutManager as? LinearLayoutManager
                                if (layoutManager != null) {
                                    startWatch(
                                        layoutManager.findFirstVisibleItemPosition(),
                                        layoutManager.findLastVisibleItemPosition(),
                                        GlobalSettingManager.get().rankPallFreq
                                    )
                                }
                            }
                        }
                        if (adapter.getSortedList().size == 0) {
                            mViewBinding.statusLayout.showEmptyView()
                        } else {
                            mViewBinding.horizontalScrollView.flingBack()
                            mViewBinding.statusLayout.showSuccessView()
                        }
                    }
                })
        }
    }

    override fun startWatch(start: Int, fully: Int, priority: Int?) {
        val stock = viewModel.optionRelatedStock.value ?: return
        val timeStamp = viewModel.maturityDateLiveData.value ?: return
        val periodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val seq = adapter.getSortedList()
        // The range must lie inside the list with last after first: with 5 rows, first 0 and last
        // 4 passes, while an empty list or a single visible row (first equal to last) returns
        // without watching.
        if (start < 0 || start >= seq.size
            || fully >= seq.size || fully <= start
        ) {
            return
        }
        val relatedQuote = viewModel.optionRelatedQuote.value
        var now = relatedQuote?.quote_data?.now ?: 0.0
        // In paged mode the anchor is the current price, or 0.0 without a quote; otherwise it is
        // the strike of the first visible row.
        if (chainMode != 2) {
            now = (seq[start] as OptionChainData?)?.strikePrice ?: 0.0
        }
        // Example: in non-paged mode with rows 3 to 12 visible, length is 12 - 3 + 1 = 10; in
        // paged mode it is the page size.
        val length = if (chainMode == 2) {
            pageCount
        } else {
            fully - start + 1
        }
        // Only a showing page opens a watch, and the previous watch is disposed first, so at most
        // one live stream is held at a time.
        if (!TextUtils.isEmpty(stock.id) && timeStamp != 0L && isShowing) {
            streamDisposable?.dispose()
            QuoteModelHelper.getQuoteManager()
                .beginWatchStream(
                    QuoteManager.buildOptionChainStream(
                        stock,
                        timeStamp,
                        now,
                        length,
                        chainMode,
                        periodType
                    ),
                    GlobalSettingManager.get().rankPallFreq,
                    priority ?: 0
                )
                .filter(DataSourceFilter)
                .filter(SuccessFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NextObserver<OptionChainStream>() {
                    // Updates for the chosen side are added without clearing the list, unlike the
                    // load reply, which replaces it.
                    override fun onNext(dataSource: OptionChainStream) {
                        super.onNext(dataSource)
                        adapter.getSortedList().addAll(if (optionType == 1) dataSource.call else dataSource.put)
                    }

                    // Stored at subscription so that a later load, watch or hide can dispose this
                    // stream.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        streamDisposable = d
                    }
                })
        }
    }

    /**
     * The lazy decoration lives as long as the fragment, so it is removed from the old
     * RecyclerView here before a recreated view adds it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.apply {
            setLayoutManager(null)
            setItemAnimator(null)
            removeItemDecoration(decoration)
        }
        viewModel.optionChainLen.removeObserver(optionChainLenObserver)
    }

    /**
     * The decoration's stored quote is null until the first call, so a first non-null quote loads
     * the chain; after that, a changed price only redraws decorations, and only when the
     * decoration is not flat. The decoration and the adapter price are updated in every case, with
     * 0.0 when there is no price.
     */
    private fun onQuoteChanged(quoteInfo: QuoteInfo?) {
        if (decoration.quoteInfo == null && quoteInfo != null) {
            loadOptionChain()
        } else if (!decoration.isFlat()) {
            val oldPrice = decoration.quoteInfo?.quote_data?.now
            val newPrice = quoteInfo?.quote_data?.now
            if (oldPrice != newPrice) {
                mViewBinding.recyclerView.invalidateItemDecorations()
            }
        }
        decoration.quoteInfo = quoteInfo
        adapter.updatePrice(quoteInfo?.quote_data?.now ?: 0.0)
    }

    /**
     * Lets through only streams whose isSuccessed() is true.
     */
    private object SuccessFilter : Predicate<OptionChainStream> {
        override fun test(stream: OptionChainStream): Boolean {
            return stream.isSuccessed()
        }

    }

    /**
     * Built over the same sorted list as the adapter, so it sees rows as soon as they are added.
     */
    private val decoration: OptionDecoration by lazy {
        OptionDecoration(adapter.getSortedList())
    }

    private val optionChainLenObserver = Observer<Int> { onOptionChainLenChanged(it) }

    /**
     * Example: a new length of 0 switches to chainMode 0 and a non-paged load, while 30 switches
     * to chainMode 2 with pages of 30.
     */
    private fun onOptionChainLenChanged(optionChainLen: Int) {
        pageCount = optionChainLen
        chainMode = if (pageCount == 0) 0 else 2
        loadOptionChain()
    }

    /**
     * Hiding stops the live watch; showing either loads when there are no rows or re-runs
     * onRangeChanged for the current visible range, and it returns without doing so if no
     * LinearLayoutManager is attached.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (!visible) {
            streamDisposable?.dispose()
        } else if (adapter.getSortedList().size == 0) {
            loadOptionChain()
        } else {
            //初始化第一屏的订阅状态
            val layoutManager = mViewBinding.recyclerView?.layoutManager as? LinearLayoutManager
            onRangeChanged(
                layoutManager?.findFirstVisibleItemPosition() ?: return,
                layoutManager?.findLastVisibleItemPosition() ?: return
            )
        }
    }


    /**
     * 加载失败  重新加载
     */
    private fun onReload() {
        loadOptionChain()
    }

    /**
     * A negative result from findPositionForPrice is raised to row 0.
     */
    private fun scrollToCenterRow() {
        val price = adapter.price
        val selectedPosition = adapter.findPositionForPrice(price).coerceAtLeast(0)
        //高度
        val containerHeight = mViewBinding.statusLayout.height
        // Before layout the status layout's height is 0, so the scroll is skipped because no
        // offset from it can be computed.
        if (containerHeight <= 0) return

        // Places the row's top 41dp above mid-height: a 1000px container with 41dp as 123px gives
        // an offset of 500 - 123 = 377px.
        val verticalOffset = containerHeight * 0.5f - UIUtil.dip2px(41f)
        val layoutManager = (mViewBinding.recyclerView.layoutManager as LinearLayoutManager)
        layoutManager.scrollToPositionWithOffset(selectedPosition, verticalOffset.toInt())
    }
}
