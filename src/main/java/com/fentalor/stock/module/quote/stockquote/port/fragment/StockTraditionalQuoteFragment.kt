/*
 * Shows one stock's quote page as a scrolling set of views that all read from the shared quote
 * view model. initBaseView wires the always-present views and registers inflate listeners on the
 * broker, broker-bitmap and tick ViewStubs. Each page-model change from onViewCreated's observer
 * makes the right stubs visible, which inflates them, and adds or removes the cash-flow and
 * analysis child fragments. onResume subscribes the views to the quote LiveData, and onPause drops
 * every such subscription for the view's lifecycle owner, so they come and go together. The scroll
 * offset drives the refresh-enabled flag, and RxBus events trigger a refresh or a grade update.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTraditionalQuoteBinding
import com.fentalor.stock.module.quote.stockquote.StockCashFlowFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerBmpView
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerTraditionalView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraPankouTraditionalView
import com.fentalor.stock.module.quote.view.stockdetail.StockTickTraditionalView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.quote.domainmodel.model.quote.QuoteInfo

import event.QuoteRefreshEvent
import app.ui.event.StockDealGradeChange
import app.lorrerel.QuoteTextHelper
import feature.FeatureSwitch
import quote.actions.StockPageModel
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent2

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

class StockTraditionalQuoteFragment : BaseQuoteFragment<FragmentTraditionalQuoteBinding>() {

    /**
     * Each of these stays null until its ViewStub inflates and the matching inflate listener
     * stores the view.
     */
    private var extraPankouView: StockExtraPankouTraditionalView? = null
    /**
     * Last vertical offset from the scroll view; only notifyRefreshEnableChanged reads it.
     */
    private var scrollY = 0
    private var brokerBmpView: StockBrokerBmpView? = null
    private var tickView: StockTickTraditionalView? = null
    private var brokerView: StockBrokerTraditionalView? = null


    companion object {
        fun create(): StockTraditionalQuoteFragment = StockTraditionalQuoteFragment()
    }

    /**
     * The listener must be set before the stub is first made visible, because making a ViewStub
     * visible is what inflates it and fires the listener.
     */
    private fun initTickStub() {
        mViewBinding?.tickStub?.setOnInflateListener { viewStub, view ->
            onTickInflated(viewStub, view)

        }
    }

    private val pageModelObserver = Observer<StockPageModel> { pageModel ->
        onPageModelChanged(pageModel)
    }

    private fun onBrokerBmpInflated(stub: ViewStub?, view: View?) {
        brokerBmpView = view as StockBrokerBmpView
    }

    /**
     * Runs on every page-model emission, so each step below must tolerate repeats;
     * initAnalyzeFragment returns early once a fragment exists.
     */
    private fun onPageModelChanged(pageModel: StockPageModel) {
        updateBrokerView(pageModel)
        updateTickView(pageModel)
        updateCashFlow(pageModel)
        initAnalyzeFragment(pageModel)
    }

    /**
     * On the first call, making the stub visible inflates it and onTickInflated sets tickView
     * before the apply block runs, so the tick view is subscribed straight away.
     */
    private fun updateTickView(pageModel: StockPageModel) {
        mViewBinding?.tickStub?.isVisible = true
        tickView?.apply {
            // Re-observing with the same observer and owner is a no-op in LiveData, so repeated
            // page models add no duplicate subscriptions.
            getQuoteViewModel().getQuoteSourceLiveData().observe(
                viewLifecycleOwner,
                quoteInfoObserver
            )
        }

        // The delay notice is shown only for non-real-time tick data; onTickInflated applies the
        // same rule when the view is first inflated.
        if (pageModel.isRealTimeTick()) {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.isVisible = false
        } else {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.isVisible = true
        }
    }

    private fun doNothing() {
        //不做任何事
    }

    private fun initBrokerView() {
        mViewBinding?.brokerStub?.setOnInflateListener { viewStub, view ->
            onBrokerInflated(viewStub, view)
        }
    }

    private fun initChartView() {
        mViewBinding.chartView.setViewModel(getQuoteViewModel())
        lifecycle.addObserver(mViewBinding.chartView)
    }

    private fun initDealView() {
        mViewBinding.dealView.setViewModel(getQuoteViewModel())
    }


    /**
     * Three cases: cash flow hidden removes any existing fragment, shown with none present adds a
     * new one under TAG_CASH, and shown with one present just shows it.
     */
    private fun updateCashFlow(pageModel: StockPageModel) {
        mViewBinding?.cashFlowStub?.isVisible = pageModel.isShowCashFlow()
        // commitNow in every branch means the fragment is attached at once, so this lookup sees
        // the result of the previous call.
        val fragment = childFragmentManager.findFragmentByTag("TAG_CASH")
        when {
            !pageModel.isShowCashFlow() -> {
                if (fragment != null) {
                    childFragmentManager
                        .beginTransaction()
                        .remove(fragment)
                        .commitNowAllowingStateLoss()
                }
            }
            fragment == null -> {
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.container_cash_flow, StockCashFlowFragment(), "TAG_CASH")
                    .commitNowAllowingStateLoss()
            }
            else -> {
                childFragmentManager
                    .beginTransaction()
                    .show(fragment)
                    .commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Without MARKET_HK_INDEX the index view is hidden and never gets lifecycle callbacks.
     */
    private fun initIndexView() {
        if (SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.MARKET_HK_INDEX)
        ) {
            lifecycle.addObserver(mViewBinding.indexView)
        } else {
            mViewBinding.indexView.isVisible = false
        }
    }

    /**
     * Everything subscribed here is removed again in onPause, so these subscriptions are renewed
     * on each resume.
     */
    override fun onResume() {
        super.onResume()
        mViewBinding?.let {
            it.scrollView.setOnScrollListener(scrollListener)
            // All of these observers share one LiveData, fetched for the current quote key.
            val quoteInfos = getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey())
            quoteInfos.observe(viewLifecycleOwner, it.basicView.quoteInfoObserver)
            quoteInfos.observe(
                viewLifecycleOwner,
                it.pankouView.quoteInfoObserver
            )
            quoteInfos.observe(
                viewLifecycleOwner,
                it.chartView.quoteInfoObserver
            )
            quoteInfos.observe(
                viewLifecycleOwner,
                it.dealView.quoteInfoObserver
            )
            // 根据行情信息调整该区域的高度
            quoteInfos.observe(viewLifecycleOwner, Observer<QuoteInfo> { info ->
                val marketHeight = if (QuoteTextHelper.isHkCasStatus(info)) {
                    // Example: a quote in HK CAS status gets a 215dp market area, and any other
                    // quote gets 120dp.
                    DensityUtils.dp2px(215F)
                } else {
                    DensityUtils.dp2px(120F)
                }
                val view: View = mViewBinding.marketView
                // Layout params are reassigned only when the height differs, so a stream of quotes
                // with the same status causes no extra layout requests.
                if (view.layoutParams.height != marketHeight) {
                    val lp = view.layoutParams
                    lp.height = marketHeight
                    view.layoutParams = lp
                }
            })

            val quoteSourceLiveData = getQuoteViewModel().getQuoteSourceLiveData()
            // tickView is null until its stub inflates, so before that there is nothing to
            // subscribe.
            tickView?.quoteInfoObserver?.let { observer ->
                quoteSourceLiveData.observe(viewLifecycleOwner, observer)
            }

            // Stub views are resubscribed only if they exist and are visible, because
            // updateBrokerView hides whichever broker view is not in use.
            brokerView?.let { view ->
                if (view.isVisible) {
                    getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey())
                        .observe(viewLifecycleOwner, view.quoteInfoObserver)
                }
            }
            brokerBmpView?.let { bmpView ->
                if (bmpView.isVisible) {
                    getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey())
                        .observe(viewLifecycleOwner, bmpView.quoteInfoObserver)
                }
            }
            extraPankouView?.let { pankouView ->
                if (pankouView.isVisible) {
                    getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey())
                        .observe(viewLifecycleOwner, pankouView.quoteInfoObserver)
                }
            }
            getQuoteViewModel().refreshQuoteLevel()
        }
    }

    /**
     * Loads quote info first, then watches the page model, whose first value drives which stubs
     * and child fragments appear.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getQuoteViewModel().levelLiveData
        getQuoteViewModel().loadQuoteInfo()
        getQuoteViewModel().pageModelLiveData.observe(
            viewLifecycleOwner,
            pageModelObserver
        )
    }

    private fun onBrokerInflated(stub: ViewStub?, view: View?) {
        brokerView = view as StockBrokerTraditionalView
    }

    /**
     * Clears the tick view's market status and sets the bitmap broker and deal views to fetch
     * again on their next update.
     */
    private fun onRefresh() {
        tickView?.marketStatus = null
        brokerBmpView?.setNeedRequest(true)
        mViewBinding.dealView.setNeedRequest(true)
    }

    /**
     * Exactly one broker view is shown: the standard one when the page model allows it, otherwise
     * the bitmap one if STOCK_BROKER_HOLD is on; if neither applies, nothing is changed.
     */
    private fun updateBrokerView(pageModel: StockPageModel) {
        if (pageModel.isShowBroker()) {
            val broker = mViewBinding?.brokerStub
            broker?.isVisible = true
            brokerView?.apply {
                getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey()).observe(
                    viewLifecycleOwner,
                    quoteInfoObserver
                )
            }
            brokerBmpView?.isVisible = false
        } else if (FeatureSwitch.isEnabled(Feature.STOCK_BROKER_HOLD)) {
            mViewBinding?.brokerBmpStub?.isVisible = true
            brokerBmpView?.apply {
                getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey()).observe(
                    viewLifecycleOwner,
                    quoteInfoObserver
                )
            }
            brokerView?.isVisible = false
        }
    }

    /**
     * Adds the tick view as a lifecycle observer and gives it the view model, then sets up the
     * delay notice.
     */
    private fun onTickInflated(stub: ViewStub?, view: View?) {
        tickView = view as StockTickTraditionalView
        lifecycle.addObserver(tickView!!)

        tickView?.viewModel = getQuoteViewModel()
        // With no page model yet, this defaults to false, so the delay notice and its link are
        // shown.
        val isRealTime = getQuoteViewModel().getPageModelLiveData().value?.isRealTimeTick() ?: false
        if (isRealTime) {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.isVisible = false
        } else {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.apply {
                isVisible = true
                val textView: TextView = findViewById(R.id.text_tick_record_more)
                // Assigning the flags replaces any other paint flags on the text with the
                // underline flag alone.
                textView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                textView.setText(ResUtils.getStringFromTop(R.string.get_more_about))
                textView.setOnClickListener { v -> showDelayDialog(v) }
            }
        }
    }

    private fun refreshEnable() {
        notifyRefreshEnableChanged()
    }

    /**
     * Refresh is enabled only at the top of the scroll: y = 0 gives true, y = 30 gives false.
     */
    private fun notifyRefreshEnableChanged() {
        getQuoteViewModel().getRefreshEnabledLiveData()
            .setValue(scrollY <= 0)
    }

    override fun getLayoutId(): Int = R.layout.fragment_traditional_quote

    private fun initRefreshView() {
        mViewBinding.basicView.quoteRefreshView.setOnClickListener { v: View ->
            onRefreshClick(
                v
            )
        }
    }

    private fun onRefreshClick(view: View) {
        // A null value serves as a bare click signal to whoever observes this LiveData.
        getQuoteViewModel().getRefreshClickLiveData().setValue(null)
    }

    /**
     * Each scroll change records the offset, updates the refresh flag and, when hosted by
     * StockDetailActivity, forwards the same coordinates to its title bar.
     */
    private val scrollListener: ObservableScrollView.ScrollListener =
        object : ObservableScrollView.ScrollListener {
            override fun onScrollStateChanged(
                view: ObservableScrollView?,
                scrollState: Int
            ) {
            }

            override fun onScrollChanged(
                view: ObservableScrollView?,
                fromUser: Boolean,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                setScrollY(y)
                refreshEnable()
                (hostActivity as? StockDetailActivity)?.let { activity ->
                    activity.getStockTitle().scrollListener.onScrollChange(
                        view,
                        x,
                        y,
                        oldX,
                        oldY
                    )
                }
            }
        }

    private val hostActivity: Activity
        get() = mActivity

    private fun setScrollY(scrollY: Int) {
        this.scrollY = scrollY
    }

    /**
     * Inflate listeners are registered here, before any page-model update makes a stub visible.
     */
    override fun initBaseView(view: View) {
        super.initBaseView(view)
        initRefreshView()
        initPankouView()
        initChartView()
        initIndexView()
        initDealView()
        initBrokerView()
        initBmpStub()
        initTickStub()
        // The subscription ends at DESTROY_VIEW.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(
                this,
                QuoteRefreshEvent::class.java,
                LifecycleEvent2.DESTROY_VIEW
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event -> refreshFromEvent() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Grade changes from the bus update the pankou view's grade on the main thread.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(
                this,
                StockDealGradeChange::class.java
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<StockDealGradeChange>() {
                fun onGradeChanged(event: StockDealGradeChange) {
                    super.onNext(event)
                    mViewBinding.pankouView.updateGrade(event.getGrade())
                }

                override fun onNext(t: StockDealGradeChange) {
                    onGradeChanged(t)
                }
            })
    }

    private fun refreshFromEvent() {
        onRefresh()
    }

    private fun initBmpStub() {
        mViewBinding?.brokerBmpStub?.setOnInflateListener { viewStub, view ->
            onBrokerBmpInflated(viewStub, view)
        }
    }

    override fun onPause() {
        super.onPause()
        // Detaching the listener stops scroll updates and refresh-flag changes while paused.
        mViewBinding?.let {
            it.scrollView.setOnScrollListener(null)
        }
        if (mViewBinding != null) {
            val owner = viewLifecycleOwner
            // removeObservers clears every observer this owner has on both LiveData, including
            // those added by updateTickView and updateBrokerView; the page-model observer is on
            // another LiveData and stays.
            getQuoteViewModel().getQuoteInfoLiveData(getQuoteKey()).removeObservers(owner)
            getQuoteViewModel().getQuoteSourceLiveData()
                .removeObservers(owner)
        }
    }

    private fun initPankouView() {
        mViewBinding.pankouView.viewModel = getQuoteViewModel()
    }

    /**
     * Creates the analysis fragment at most once: US stock options get OptionAnalyzeFragment, and
     * any other stock gets AnalyzeFragment.
     */
    private fun initAnalyzeFragment(pageModel: StockPageModel) {
        if (getAnalyzeFragment() != null) return
        val isSupportAnalyze = pageModel.isShowAnalyze()

        if (isSupportAnalyze) {
            val analyzeFragment =
                if (getQuoteViewModel().getStock().isUSStockOpt) {
                    OptionAnalyzeFragment()
                } else {
                    AnalyzeFragment()
                }
            setAnalyzeFragment(analyzeFragment)
            (childFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container_analyze, getAnalyzeFragment()!!)
                .commitNowAllowingStateLoss())
        }
    }

    /**
     * The first button leads to onTradeClick, and cancel does nothing.
     */
    private fun showDelayDialog(view: View) {
        Tip.showTopDialog(
            requireActivity(),
            ResUtils.getStringFromTop(R.string.bmp_delay_quote_info),
            ResUtils.getStringFromTop(R.string.to_know),
            { onTradeClick() },
            ResUtils.getStringFromTop(R.string.cancel),
            { doNothing() }
        )
    }

    private fun onTradeClick() {
        // Users who are not logged in go to login, and only logged-in users are sent to the "hk"
        // market quotes.
        if (!SingleManager.getUserInfo().isLogin) {
            LoginActivity.start(mActivity)
            return
        }
        StockUtils2.openMarketQuotes(mActivity, "hk")
    }
}
