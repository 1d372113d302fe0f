/*
 * Shows the portrait quote tab of a stock detail page and switches its sections on and off from a
 * StockPageModel held by the shared view model. onCreateView either reuses a view cached by the
 * parent StockDetailFragment or inflates a new one. bindViews then records each section in a
 * StockQuotePortViews holder, either as an uninflated ViewStub or as the inflated view.
 * onViewCreated registers inflate listeners (the init* methods) before any update* method makes a
 * stub visible, because those listeners store the inflated views back into the holder. onResume
 * attaches the quote, source, AH, ADR and grey-type observers that onPause removes again. Scroll
 * position, chart cross-hair movement and tick refresh state are combined into
 * refreshEnabledLiveData.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentStockQuoteBinding
import com.fentalor.stock.module.quote.stockquote.StockCashFlowFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.stockquote.model.TimeShareModel
import com.fentalor.stock.module.quote.stockquote.port.CrossSuspendPortLayout
import com.fentalor.stock.module.quote.stockquote.views.BaseChartsLayout
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView
import com.fentalor.stock.module.quote.stockquote.views.SimpleHandicapLayout
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint
import com.fentalor.stock.module.quote.view.stockdetail.BrokerView
import com.fentalor.stock.module.quote.view.stockdetail.GreyProgressView
import com.fentalor.stock.module.quote.view.stockdetail.IpoProgressView
import com.fentalor.stock.module.quote.view.stockdetail.StockCasView
import com.fentalor.stock.module.quote.view.stockdetail.StockDealView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraTipView
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import quoteevent.DataChangeEvent
import quoteevent.DisplayChangeEvent
import event.QuoteRefreshEvent
import app.lorrerel.QuoteTextHelper
import quotemodel.StockOptionHelper
import quote.actions.StockPageModel
import quotemodel.TimeShareData
import binding.ViewClicks as RxClick
import skin.SkinManager
import stockhelper.StockIndexHelper

/**
 * Implements ViewPager.OnPageChangeListener only so it can copy the pager's scroll state into the
 * view model; the other two page callbacks do nothing.
 */
class StockQuoteFragment : BaseQuoteFragment<FragmentStockQuoteBinding>(),
    ViewPager.OnPageChangeListener {
    /**
     * Scoped to the activity, so other fragments of the same activity share it. Its two observers
     * use the fragment, not the view, as owner, and are registered only on first access. That
     * first access happens when the chart's time-share callback in initChartView first fires.
     */
    private val timeShareModel by lazy {
        ViewModelProvider(requireActivity())[TimeShareModel::class.java].apply {
            crossIndexLiveData.observe(this@StockQuoteFragment) {
                // Each cross index value is handled by a fresh CrossIndexUpdater. The refresh flag
                // is then recomputed, because the cross state may have changed chartMoving.
                CrossIndexUpdater(this@StockQuoteFragment)(it)
                notifyRefreshEnableChanged()
            }
            resetLiveData.observe(this@StockQuoteFragment) {
                // A reset signal from the shared model returns the chart's day K-line state to its
                // start; nothing happens when no chart view is bound.
                portLayouts?.stockChartView?.resetDayKLineState()
            }
        }
    }

    /**
     * One of the three inputs to notifyRefreshEnableChanged; while it is true, refresh is
     * disabled. It is written only by the refresh callbacks of the chart and of the simple
     * handicap layout.
     */
    private var tickRefreshing: Boolean = false
    /**
     * Set when onCreateView shows the constituent layout; once true, updateAnalyzeFragment never
     * adds an analysis fragment.
     */
    private var analyzeAttached: Boolean = false

    /**
     * Last vertical offset reported by the scroll listener; refresh is enabled only while this is
     * 0 or less.
     */
    private var scrollY = 0
    /**
     * True while a cross-hair node is shown on the chart or on the simple handicap layout. Both
     * cross callbacks clear it when they receive a null node.
     */
    private var chartMoving: Boolean = false

    companion object {
        /**
         * Static accessors exposed to Java callers; both only forward to the private members.
         */
        @JvmStatic fun getPortLayouts(fragment: StockQuoteFragment) = fragment.portLayouts
        @JvmStatic fun refreshNoPermission(fragment: StockQuoteFragment) = fragment.updateNoPermissionLayout()
        /**
         * A null type is stored as 1 under key_grey_type. A non-zero constituentType makes
         * onCreateView build the index/constituent layout instead of the stock layout, and keeps
         * the analysis fragment from being added.
         */
        fun newInstance(type: Int?, constituentType: Int) = StockQuoteFragment().apply {
            val intent = Bundle()
            intent.putInt("key_grey_type", type ?: 1)
            intent.putInt("CONSTITUENT_TYPE", constituentType)
            arguments = intent
        }
    }

    /**
     * Null until onCreateView builds it. Every access below goes through ?., so calls made before
     * the view exists, or made on sections absent from the layout, do nothing. For each section it
     * holds either the stub or the inflated view.
     */
    private var portLayouts: StockQuotePortViews? = null
    override fun onPageScrolled(
        position: Int, positionOffset: Float,
        positionOffsetPixels: Int,
    ) = Unit

    override fun onPageSelected(position: Int) = Unit
    override fun onPageScrollStateChanged(state: Int) {
        // Lets the view model react to pager dragging and settling; the state values are
        // ViewPager's SCROLL_STATE constants.
        viewModel.viewPagerState.value = state
    }

    /**
     * The order matters. The init* calls run first so that every stub already has its inflate
     * listener when pageModelObserver later inflates it by setting it visible. The loads and
     * fetches run last, after the observers that receive their results.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPankouView()
        initExtraTips()
        initChartView()
        initCasView()
        initGreyProgressView()
        initIpoProgressView()
        initCashFlowView()
        initCrossFloat()
        initDealView()
        initBrokerView()
        initNoPermissionLayout()
        val levelLiveData = viewModel.levelLiveData
        // The level observer is owned by the chart view, so it is registered only when a chart
        // view is bound.
        portLayouts?.stockChartView?.mLevelObserver?.let { levelObserver ->
            levelLiveData.observe(viewLifecycleOwner, levelObserver)
        }
        viewModel.loadQuoteInfo()
        viewModel.pageModelLiveData.observe(viewLifecycleOwner, pageModelObserver)
        // Only progress views that are already inflated at this point are attached here. A
        // progress section inflated later gets its IPO observer from updateIpoProgress or
        // updateGreyProgress.
        viewModel.ipoLiveData.run {
            if (portLayouts?.greyProgressView != null) {
                observe(viewLifecycleOwner, portLayouts?.greyProgressView!!.mIpoInfoObserver)
            }
            if (portLayouts?.ipoProgressView != null) {
                observe(viewLifecycleOwner, portLayouts?.ipoProgressView!!.mIpoInfoObserver)
            }
        }
        portLayouts?.stockExtraTipView?.goldValueView?.let { goldValueView ->
            viewModel.goldValueLiveData.observe(viewLifecycleOwner, goldValueView.goldValueObserver)
        }

        // The event and news views are observed here only if they are already visible. Otherwise
        // updateEventTip and updateMarquee attach them when the page model shows them.
        portLayouts?.stockExtraTipView?.stockEventView?.let {
            if (it.isVisible) {
                viewModel.eventTipLiveData.observe(viewLifecycleOwner, it)
            }
        }
        portLayouts?.stockExtraTipView?.stockNewsView?.let {
            if (it.isVisible) {
                viewModel.stockMarqueeNewsLiveData.observe(viewLifecycleOwner, it)
            }
        }
        // The insight view observes its own view model's live data, which initExtraTips assigned;
        // nothing is observed if that view model is null.
        portLayouts?.stockExtraTipView?.insightBriefView?.let {
            it.viewModel?.insightBriefLiveData?.observe(viewLifecycleOwner, it)
        }
        // Each display change re-reads the cached insight brief on the main thread. The
        // subscription is bound to this fragment with no explicit end event, unlike the
        // PAUSE-bound ones in onResume.
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this, DisplayChangeEvent::class.java
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<DisplayChangeEvent>() {
                override fun onNext(displayChange: DisplayChangeEvent) {
                    super.onNext(displayChange)
                    updateInsightBrief()
                }
            })
        viewModel.fetchData()
        viewModel.fetchExtraData()
    }

    /**
     * Shows or hides the cash-flow section and keeps its child fragment in step. The fragment is
     * added under TAG_CASH the first time the section is visible, shown again on later calls, and
     * removed when the section hides. The stub is made visible before the transaction so that
     * container_cash_flow exists when the fragment is placed in it.
     */
    private fun updateCashFlow(pageModel: StockPageModel) {
        portLayouts?.cashFlowStub?.visibility =
            if (pageModel.isCashFlowVisible()) View.VISIBLE else View.GONE
        portLayouts?.cashFlowView?.visibility =
            if (pageModel.isCashFlowVisible()) View.VISIBLE else View.GONE
        val cash = childFragmentManager.findFragmentByTag("TAG_CASH")
        if (pageModel.isCashFlowVisible()) {
            if (cash == null) {
                // commitNow makes the fragment findable by tag right away, so the next page model
                // sees it and shows it instead of adding a second one.
                childFragmentManager.beginTransaction()
                    .replace(R.id.container_cash_flow, StockCashFlowFragment(), "TAG_CASH")
                    .commitNowAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction()
                    .show(cash).commitNowAllowingStateLoss()
            }
        } else if (!pageModel.isCashFlowVisible() && cash != null) {
            childFragmentManager.beginTransaction().remove(cash)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Making the stub visible inflates it, and initBrokerView's listener stores brokerView, so the
     * let below sees the new view. LiveData ignores a repeated observe with the same observer and
     * owner, so calling this on every page model change attaches the broker view once.
     */
    private fun updateBroker(pageModel: StockPageModel) {
        if (pageModel.isBrokerVisible()) {
            portLayouts?.brokerStub?.visibility = View.VISIBLE
            portLayouts?.brokerView?.let { brokerView ->
                viewModel.getQuoteLiveData(greyType).observe(
                    viewLifecycleOwner, brokerView
                )
            }
        } else {
            portLayouts?.brokerStub?.visibility = View.GONE
        }
    }

    /**
     * Works like updateBroker. Here the observer is the deal view's quoteInfoObserver, and
     * initDealView has already given the view its view model and lifecycle registration.
     */
    private fun updateDealView(pageModel: StockPageModel) {
        if (pageModel.isDealVisible()) {
            portLayouts?.dealStub?.visibility = View.VISIBLE
            portLayouts?.stockDealView?.quoteInfoObserver?.let { observer ->
                viewModel.getQuoteLiveData(greyType).observe(viewLifecycleOwner, observer)
            }
        } else {
            portLayouts?.dealStub?.visibility = View.GONE
        }
    }

    /**
     * Shows the whole extra-tip container when QuoteTextHelper reports any feature. Stub and view
     * are both set because only one of them is bound, depending on whether the view was reused. It
     * runs before the nested extra-tip updates in pageModelObserver, so those find the container
     * inflated.
     */
    private fun updateExtraQuote(pageModel: StockPageModel) {
        if (QuoteTextHelper.hasAnyFeature(pageModel)) {
            portLayouts?.extraTipStub?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.let { tipsView ->
                tipsView.viewModel?.getQuoteLiveData(greyType)
                    ?.observe(viewLifecycleOwner, tipsView.quoteObserver)
            }
        } else {
            portLayouts?.extraTipStub?.visibility = View.GONE
            portLayouts?.stockExtraTipView?.visibility = View.GONE
        }
    }

    /**
     * The marquee stub belongs to the extra-tip view; when that view is not inflated nothing
     * happens. The news view observes live data from its own view model.
     */
    private fun updateMarquee(pageModel: StockPageModel) {
        if (pageModel.isMarqueeVisible()) {
            portLayouts?.stockExtraTipView?.stockMarqueeNewStub?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.stockNewsView?.let { newsView ->
                newsView.viewModel?.stockMarqueeNewsLiveData?.observe(viewLifecycleOwner, newsView)
            }
        } else {
            portLayouts?.stockExtraTipView?.stockMarqueeNewStub?.visibility = View.GONE
        }
    }

    /**
     * Works like updateMarquee for the event tip, using the event view's own view model.
     */
    private fun updateEventTip(pageModel: StockPageModel) {
        if (pageModel.isEventVisible()) {
            portLayouts?.stockExtraTipView?.eventStockViewStub?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.stockEventView?.let { eventView ->
                eventView.viewModel?.eventTipLiveData?.observe(viewLifecycleOwner, eventView)
            }
        } else {
            portLayouts?.stockExtraTipView?.eventStockViewStub?.visibility = View.GONE
        }
    }

    /**
     * The layout must contain the stock_ipo_progress stub or view, because the observe call
     * dereferences ipoProgressView with !!. Making the stub visible inflates it and
     * initIpoProgressView's listener sets that field first.
     */
    private fun updateIpoProgress(pageModel: StockPageModel) {
        if (pageModel.isIpoProgressVisible()) {
            portLayouts?.ipoProgressStub?.visibility = View.VISIBLE
            portLayouts?.ipoProgressView?.visibility = View.VISIBLE
            viewModel.ipoLiveData.observe(
                viewLifecycleOwner, portLayouts?.ipoProgressView!!.mIpoInfoObserver
            )
        } else {
            portLayouts?.ipoProgressStub?.visibility = View.GONE
            portLayouts?.ipoProgressView?.visibility = View.GONE
        }
    }

    /**
     * The related-stock observer is attached only when the view has been inflated and exposes one.
     */
    private fun updateRelatedStock(pageModel: StockPageModel) {
        if (pageModel.isRelatedVisible()) {
            portLayouts?.stockExtraTipView?.relatedStockViewStub?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.stockRelatedView?.relatedQuoteObserver?.let { observer ->
                viewModel.relatedQuoteLiveData.observe(viewLifecycleOwner, observer)
            }
        } else {
            portLayouts?.stockExtraTipView?.relatedStockViewStub?.visibility = View.GONE
        }
    }

    /**
     * The grey-market progress view needs both the quote and the IPO info. As in
     * updateIpoProgress, the view must exist once the stub is made visible, because both observe
     * calls use !!.
     */
    private fun updateGreyProgress(pageModel: StockPageModel) {
        if (pageModel.isGreyProgressVisible()) {
            portLayouts?.greyProgressStub?.visibility = View.VISIBLE
            portLayouts?.greyProgressView?.visibility = View.VISIBLE
            viewModel.getQuoteLiveData(greyType).observe(
                viewLifecycleOwner, portLayouts?.greyProgressView!!.mQuoteInfoObserver
            )
            viewModel.ipoLiveData.observe(
                viewLifecycleOwner, portLayouts?.greyProgressView!!.mIpoInfoObserver
            )
        } else {
            portLayouts?.greyProgressStub?.visibility = View.GONE
            portLayouts?.greyProgressView?.visibility = View.GONE
        }
    }

    /**
     * Attaches the insight brief view to its own view model's live data whenever the page model
     * shows the section.
     */
    private fun updateInsightView(pageModel: StockPageModel) {
        if (pageModel.isInsightVisible()) {
            portLayouts?.stockExtraTipView?.insightViewStub?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.insightBriefView?.let { insightBriefView ->
                insightBriefView.viewModel?.insightBriefLiveData?.observe(
                    viewLifecycleOwner, insightBriefView
                )
            }
        } else {
            portLayouts?.stockExtraTipView?.insightViewStub?.visibility = View.GONE
        }
    }

    /**
     * Shows the simple handicap section and pushes the current quote into it. With no quote cached
     * yet, the section stays visible but gets no data from this call.
     */
    private fun updateSimpleHandicap(optionHelper: StockOptionHelper) {
        if (optionHelper.isSimpleHandicap()) {
            portLayouts?.stockExtraTipView?.simpleHandicapStub?.visibility = View.VISIBLE
            val data = viewModel.getQuoteLiveData(greyType).value ?: return
            portLayouts?.stockExtraTipView?.simpleHandicapLayout?.setSimpleHandicap(data)
        } else {
            portLayouts?.stockExtraTipView?.simpleHandicapStub?.visibility = View.GONE
        }
    }

    /**
     * Called for every quote from the onResume observer. The CAS stub is hidden and the method
     * returns when the quote is not in CAS status. When the quote carries no cas block, the stub
     * is shown but the view is not bound; stockCasView itself is set by initCasView's listener.
     */
    private fun updateCasView(data: QuoteInfo) {
        if (QuoteTextHelper.isHkCasStatus(data)) {
            portLayouts?.casStub?.visibility = View.VISIBLE
        } else {
            portLayouts?.casStub?.visibility = View.GONE
            return
        }
        data.quote_data?.stockData?.cas ?: return
        portLayouts?.stockCasView?.bindData(data)
    }

    /**
     * Works like updateSimpleHandicap: it shows the post-fixed stub, then passes the cached quote
     * to the extra-tip view only if one exists.
     */
    private fun updatePostFixed(optionHelper: StockOptionHelper) {
        if (optionHelper.isPostFixed()) {
            portLayouts?.stockExtraTipView?.postFixedStub?.visibility = View.VISIBLE
            val data = viewModel.getQuoteLiveData(greyType).value ?: return
            portLayouts?.stockExtraTipView?.setPostData(data)
        } else {
            portLayouts?.stockExtraTipView?.postFixedStub?.visibility = View.GONE
        }
    }

    /**
     * The two ADR stubs are independent. The ADR observer is attached if either one is visible,
     * which requires the extra-tip view to exist, because of the !!.
     */
    private fun updateAdr(optionHelper: StockOptionHelper) {
        portLayouts?.stockExtraTipView?.adrTipStub?.visibility =
            if (optionHelper.isAdrVisible()) View.VISIBLE else View.GONE
        portLayouts?.stockExtraTipView?.adrHViewStub?.visibility =
            if (optionHelper.isAdrHVisible()) View.VISIBLE else View.GONE
        if (optionHelper.isAdrVisible() || optionHelper.isAdrHVisible()) {
            viewModel.adrLiveData.observe(
                viewLifecycleOwner, portLayouts?.stockExtraTipView!!.adrObserver
            )
        }
    }

    /**
     * The AH type label is set from the option helper before the AH observer is attached, so
     * incoming AH data lands next to the right label.
     */
    private fun updateAhTip(optionHelper: StockOptionHelper) {
        if (optionHelper.isAhVisible()) {
            portLayouts?.stockExtraTipView?.ahTipStub?.visibility = View.VISIBLE
            portLayouts?.stockExtraTipView?.ahTypeTv?.text = optionHelper.getAhTypeText()
            viewModel.ahLiveData.observe(
                viewLifecycleOwner, portLayouts?.stockExtraTipView!!.ahObserver
            )
        } else {
            portLayouts?.stockExtraTipView?.ahTipStub?.visibility = View.GONE
        }
    }

    /**
     * The deep-order section follows the page model. The stall guide follows the stock instead: US
     * quote permission six is checked first, so it wins over the Arca book case when both hold.
     */
    private fun updateStallGuide(pageModel: StockPageModel) {
        if (pageModel.isDeepVisible()) {
            portLayouts?.deepStub?.visibility = View.VISIBLE
            portLayouts?.deepLayout?.let { deepLayout ->
                viewModel.getQuoteLiveData(greyType).observe(viewLifecycleOwner, deepLayout)
            }
        } else {
            portLayouts?.deepStub?.visibility = View.GONE
        }
        if (QuoteTextHelper.isUsQuotePermissionSix(viewModel.stock)) {
            portLayouts?.stallGuideView?.visibility = View.VISIBLE
            portLayouts?.stallGuideView?.setReferQuoteTip()
        } else if (QuoteTextHelper.supportsArcaBookUs(viewModel.stock)) {
            portLayouts?.stallGuideView?.visibility = View.VISIBLE
            portLayouts?.stallGuideView?.setDepositData()
        } else {
            portLayouts?.stallGuideView?.visibility = View.GONE
        }
    }

    /**
     * Shows the gold value section and attaches its observer; goldValueView must exist once the
     * stub is visible, because of the !!.
     */
    private fun updateGoldValue(pageModel: StockPageModel) {
        if (pageModel.isGoldVisible()) {
            portLayouts?.stockExtraTipView?.goldValueViewStub?.visibility = View.VISIBLE
            viewModel.goldValueLiveData.observe(
                viewLifecycleOwner,
                portLayouts?.stockExtraTipView?.goldValueView!!.goldValueObserver
            )
        } else {
            portLayouts?.stockExtraTipView?.goldValueViewStub?.visibility = View.GONE
        }
    }

    /**
     * Re-reads the last insight brief when a DisplayChangeEvent arrives. With no cached value, the
     * section's visibility is left as it is.
     */
    private fun updateInsightBrief() {
        val value = viewModel.insightBriefLiveData.value
        if (value != null) {
            if (QuoteTextHelper.hasInsightOpen(value)) {
                portLayouts?.stockExtraTipView?.insightViewStub?.visibility = View.VISIBLE
                portLayouts?.stockExtraTipView?.insightBriefView?.parseData(value)
            } else {
                portLayouts?.stockExtraTipView?.insightViewStub?.visibility = View.GONE
            }
        }
    }

    /**
     * showNoPermission is true only for a US index when the user does not have both permission
     * value 2 and the extendStatus bit with value 2. Example: a US index with permission 2 and
     * that bit set hides the section; the same index with the bit clear shows it; any non-US-index
     * stock hides it. declared tests only that bit.
     */
    private fun updateNoPermissionLayout() {
        val declared = (SingleManager.getUserInfo().extendStatus and 2) == 2
        val showNoPermission = !(!QuoteTextHelper.isUsIndex(viewModel.stock)
                || SingleManager.getUserInfo().highestUSIndexQuotePermission == 2 && declared)
        portLayouts?.noPermissionStub?.visibility =
            if (showNoPermission) View.VISIBLE else View.GONE
        portLayouts?.noPermissionView?.visibility =
            if (showNoPermission) View.VISIBLE else View.GONE
    }

    /**
     * Each section id resolves either to a ViewStub, when not yet inflated, or to the section's
     * own view type, when it was already inflated. Any other result leaves both fields unset. For
     * cash flow and no-permission, any non-stub result, including null, is stored as the view.
     */
    private fun bindViews(rootView: View?) {
        var view = rootView?.findViewById<View>(R.id.stock_cross_port)
        when (view) {
            is ViewStub -> {
                portLayouts?.crossStub = view
            }

            is CrossSuspendPortLayout -> {
                portLayouts?.crossSuspendPortLayout = view
            }
        }
        view = rootView?.findViewById<View>(R.id.stock_ext_view)
        when (view) {
            is ViewStub -> {
                portLayouts?.extraTipStub = view
            }

            is StockExtraTipView -> {
                portLayouts?.stockExtraTipView = view
            }
        }
        view = rootView?.findViewById<View>(R.id.stock_ipo_progress)
        when (view) {
            is ViewStub -> {
                portLayouts?.ipoProgressStub = view
            }

            is IpoProgressView -> {
                portLayouts?.ipoProgressView = view
            }
        }
        view = rootView?.findViewById<View>(R.id.stock_grey_progress)
        when (view) {
            is ViewStub -> {
                portLayouts?.greyProgressStub = view
            }

            is GreyProgressView -> {
                portLayouts?.greyProgressView = view
            }
        }
        view = rootView?.findViewById<View>(R.id.view_stub_deal)
        when (view) {
            is ViewStub -> {
                portLayouts?.dealStub = view
            }

            is StockDealView -> {
                portLayouts?.stockDealView = view
            }
        }
        view = rootView?.findViewById<View>(R.id.view_stub_broker)
        when (view) {
            is ViewStub -> {
                portLayouts?.brokerStub = view
            }

            is BrokerView -> {
                portLayouts?.brokerView = view
            }
        }
        view = rootView?.findViewById<View>(R.id.deep_layout)
        when (view) {
            is ViewStub -> {
                portLayouts?.deepStub = view
            }

            is DeepLayout -> {
                portLayouts?.deepLayout = view
            }
        }
        view = rootView?.findViewById<View>(R.id.container_cash_flow)
        if (view is ViewStub) {
            portLayouts?.cashFlowStub = view
        } else {
            portLayouts?.cashFlowView = view
        }
        view = rootView?.findViewById<View>(R.id.stub_cas)
        when (view) {
            is ViewStub -> {
                portLayouts?.casStub = view
            }

            is StockCasView -> {
                portLayouts?.stockCasView = view
            }
        }

        view = rootView?.findViewById<View>(R.id.no_permission_layout)
        if (view is ViewStub) {
            portLayouts?.noPermissionStub = view
        } else {
            portLayouts?.noPermissionView = view
        }

        // While the app bar is collapsed (negative offset), refresh is disabled outright. At
        // offset 0, the three flags decide again.
        rootView?.findViewById<AppBarLayout>(R.id.appbar_layout)
            ?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if (verticalOffset < 0) {
                    viewModel.refreshEnabledLiveData.value = false
                } else {
                    notifyRefreshEnableChanged()
                }
            })
    }

    /**
     * Reuses the view the parent StockDetailFragment cached for TAB_QUOTE when there is one;
     * otherwise it inflates a new view through the base class. Both paths prepare the layout the
     * same way, and build portLayouts before bindViews, because bindViews writes into it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val parent = hostFragment() as? StockDetailFragment
        // 0 means the stock layout, 1 the constituent fragment, and any other value the plate
        // constituent fragment.
        val constituentType = arguments?.getInt("CONSTITUENT_TYPE", 0) ?: 0

        parent?.viewCache?.cachedViews()?.apply {
            get(StockPageModel.TAB_QUOTE)?.let { view ->
                YXLog.d(TAG, "onCreateView:复用视图,子tab缓冲池:$this")
                if (constituentType != 0) {
                    analyzeAttached = true
                    initConstituentFragment(view, constituentType)
                } else {
                    // A ViewStub leaves its parent when it inflates, so a null parent means this
                    // cached view was already inflated; inflating again is skipped.
                    view.findViewById<ViewStub?>(R.id.stub_stock)?.let { stub ->
                        stub.parent?.run { stub.inflate() }
                    }
                }
                portLayouts = StockQuotePortViews(view)
                bindViews(view)
                return view
            }
        }
        YXLog.d(TAG, "onCreateView:新建视图")
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            if (constituentType != 0) {
                analyzeAttached = true
                initConstituentFragment(it, constituentType)
            } else {
                it.findViewById<ViewStub?>(R.id.stub_stock)?.let { stub ->
                    stub.parent?.run { stub.inflate() }
                }
            }

            portLayouts = StockQuotePortViews(it)
            bindViews(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * On an inflated ViewStub, setVisibility applies to the view it produced. Hiding these
     * therefore hides the sections of a view that may be reused from the cache. Any cash-flow
     * fragment is removed, so updateCashFlow adds a fresh one next time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        portLayouts?.extraTipStub?.visibility = View.GONE
        portLayouts?.greyProgressStub?.visibility = View.GONE
        portLayouts?.ipoProgressStub?.visibility = View.GONE
        portLayouts?.crossStub?.visibility = View.GONE
        portLayouts?.cashFlowStub?.visibility = View.GONE
        portLayouts?.noPermissionStub?.visibility = View.GONE
        portLayouts?.tickStub?.visibility = View.GONE
        childFragmentManager.beginTransaction().also {
            childFragmentManager.findFragmentByTag("TAG_CASH")?.let { cash ->
                it.remove(cash)
            }
        }.commitAllowingStateLoss()
    }

    /**
     * Undoes what onResume attached: the scroll listener, the chart and deep-layout activity, and
     * every observer of these live data owned by the view. That includes the broker and deal
     * observers on the quote live data. Observers of ipoLiveData, goldValueLiveData,
     * pageModelLiveData and levelLiveData are not among these and stay attached.
     */
    override fun onPause() {
        super.onPause()
        portLayouts?.nestedScrollView?.setOnScrollListener(null)
        portLayouts?.stockChartView?.onPause()
        portLayouts?.stockExtraTipView?.simpleHandicapLayout?.dispose()
        val viewLifecycleOwner = viewLifecycleOwner
        viewModel.getQuoteLiveData(greyType).removeObservers(viewLifecycleOwner)
        viewModel.quoteSourceLiveData.removeObservers(viewLifecycleOwner)
        viewModel.ahLiveData.removeObservers(viewLifecycleOwner)
        viewModel.adrLiveData.removeObservers(viewLifecycleOwner)
        viewModel.relatedQuoteLiveData.removeObservers(viewLifecycleOwner)
        viewModel.greyTypeLiveData.removeObservers(viewLifecycleOwner)
        (mActivity as? StockDetailActivity)?.dismissTimeSharing()
        portLayouts?.deepLayout?.onPause()
    }

    /**
     * The two RxBus subscriptions end at PAUSE, so each resume registers a fresh pair. Next the
     * quote observers that onPause removed are attached again. The broker, deal and related
     * observers are attached only when their view is visible, matching the update* methods.
     */
    override fun onResume() {
        super.onResume()
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this,
            DataChangeEvent::class.java,
            LifecycleEvent.PAUSE
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                portLayouts?.stockChartView?.onRefreshKLine(event.refreshData)
            }
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this, QuoteRefreshEvent::class.java, LifecycleEvent.PAUSE
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onRefresh()
            }
        val viewLifecycleOwner = viewLifecycleOwner
        portLayouts?.nestedScrollView?.setOnScrollListener(scrollListener)
        portLayouts?.stockPankouView?.updateHeight()
        portLayouts?.stockChartView?.changeChartView()
        portLayouts?.stockChartView?.onResume()
        portLayouts?.deepLayout?.onResume()
        // All quote observers below share this one LiveData for the current greyType.
        val data = viewModel.getQuoteLiveData(greyType)
        portLayouts?.stockExtraTipView?.let { tipsView ->
            data.observe(viewLifecycleOwner, tipsView.quoteObserver)
        }
        portLayouts?.greyProgressView?.let { greyProgressView ->
            data.observe(viewLifecycleOwner, greyProgressView.mQuoteInfoObserver)
        }
        portLayouts?.stockPankouView?.stockBasicView?.quoteInfoObserver?.let { observer ->
            data.observe(viewLifecycleOwner, observer)
            portLayouts?.stockPankouView?.updateHeight(true)
        }
        portLayouts?.stockPankouView?.quoteInfoObserver?.let { observer ->
            data.observe(viewLifecycleOwner, observer)
        }

        // On each quote this updates the cross layout, the CAS section and the chart. If an option
        // analysis fragment is attached, it also passes the quote there. For grey-market quotes
        // seen while logged out, it clears the account guide.
        data.observe(viewLifecycleOwner) { info ->
            portLayouts?.crossSuspendPortLayout?.attachStock(info)
            updateCasView(info)
            portLayouts?.stockChartView?.setQuoteInfo(info)
            portLayouts?.stockChartView?.setGreyType(info.greyMarket)
            (currentAnalyzeFragment() as? OptionAnalyzeFragment)?.setQuoteInfo(info)
            if (QuoteTextHelper.isGreyFlag(info) && !SingleManager.getUserInfo().isLogin) {
                portLayouts?.accountGuideView?.clear()
            }
        }

        val quoteSourceLiveData = viewModel.quoteSourceLiveData
        portLayouts?.stockChartView?.mQuoteInfoObserver?.let { observer ->
            quoteSourceLiveData.observe(viewLifecycleOwner, observer)
        }

        portLayouts?.stockExtraTipView?.let { tipsView ->
            viewModel.ahLiveData.observe(viewLifecycleOwner, tipsView.ahObserver)
        }
        viewModel.adrLiveData.run {
            portLayouts?.stockExtraTipView?.adrObserver?.let { observer ->
                observe(viewLifecycleOwner, observer)
            }
            portLayouts?.stockPankouView?.adrObserver?.let { observer ->
                observe(viewLifecycleOwner, observer)
            }
        }
        val relatedView = portLayouts?.stockExtraTipView?.stockRelatedView
        if (relatedView != null && relatedView.isVisible) {
            viewModel.relatedQuoteLiveData.observe(viewLifecycleOwner, relatedView.relatedQuoteObserver)
        }
        val isBrokerVisible = portLayouts?.brokerView?.isVisible == true
        if (isBrokerVisible) {
            portLayouts?.brokerView?.let { brokerView ->
                viewModel.getQuoteLiveData(greyType).observe(viewLifecycleOwner, brokerView)
            }
        }

        val isDealVisible = portLayouts?.stockDealView?.isVisible == true
        if (isDealVisible) {
            portLayouts?.stockDealView?.quoteInfoObserver?.let { observer ->
                viewModel.getQuoteLiveData(greyType).observe(viewLifecycleOwner, observer)
            }
        }

        portLayouts?.stockPankouView?.currencyRatioObserver?.let { observer ->
            viewModel.currencyRatioLiveData.observe(viewLifecycleOwner, observer)
        }

        // Observed with the view lifecycle as owner, so onPause's removeObservers call for
        // viewLifecycleOwner removes it.
        viewModel.greyTypeLiveData.observe(viewLifecycleOwner) { key ->
            if ((key and greyType) != greyType) {
                // Fires only when key lacks any bit of greyType. Example: greyType 1 and key 3
                // give 3 and 1 = 1, so nothing changes. Key 2 gives 0, which differs from 1, so
                // the chart is switched.
                onGreyTypeChanged(key)
                portLayouts?.stockChartView?.setGreyType(key)
                portLayouts?.stockChartView?.onResume()
            }
        }
        // Runs after all observers are attached, so the refreshed level reaches the chart's level
        // observer.
        viewModel.refreshQuoteLevel()
    }

    /**
     * Triggered by QuoteRefreshEvent while resumed; it reloads the chart, the handicap and the
     * deep layout.
     */
    private fun onRefresh() {
        portLayouts?.stockChartView?.refreshChartsData()
        portLayouts?.stockExtraTipView?.simpleHandicapLayout?.refreshData()
        portLayouts?.deepLayout?.onResume()
    }

    /**
     * Work is done only when the tab becomes visible. The permission layout is recomputed then,
     * and the account guide is refreshed for any stock that is not a US index.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            updateNoPermissionLayout()
        } else {
            return
        }
        if (!QuoteTextHelper.isUsIndex(viewModel.stock)) {
            portLayouts?.accountGuideView?.refresh(
                viewModel.stock.market,
                viewModel.stock.code
            )
        }
    }

    /**
     * A non-null node shows the floating cross layout and fills it; a null node hides it. The
     * first time, the layout does not exist, so making the stub visible inflates it.
     * initCrossFloat's listener then stores the layout before setCrossTimeSharingData is called.
     */
    private val crossKlineCallback = object : BaseChartsLayout.CrossCallBack {

        override fun onTimeShareMoved(node: TimeSharingCrossNode?, index: Int) {
            chartMoving = node != null
            if (node == null) {
                portLayouts?.crossStub?.visibility = View.GONE
                portLayouts?.crossSuspendPortLayout?.visibility = View.GONE
            } else {
                if (portLayouts?.crossSuspendPortLayout == null) {
                    // Inflating the stub creates the cross layout
                    portLayouts?.crossStub?.visibility = View.VISIBLE
                    portLayouts?.crossSuspendPortLayout?.attachStock(
                        viewModel.getQuoteLiveData(greyType).value
                    )
                } else if (portLayouts?.crossSuspendPortLayout?.visibility != View.VISIBLE) {
                    portLayouts?.crossSuspendPortLayout?.visibility = View.VISIBLE
                }
                portLayouts?.crossSuspendPortLayout?.setCrossTimeSharingData(node, index)
            }
            notifyRefreshEnableChanged()
        }

        // Same flow as onTimeShareMoved for K-line cross-hairs, with a log line for each state
        // change.
        override fun onKlineMoved(node: KLinePoint?, index: Int) {

            if (node == null) {
                YXLog.d(TAG, "onCrossKlineMoved:chartMoving=false")
                chartMoving = false
                portLayouts?.crossStub?.visibility = View.GONE
                portLayouts?.crossSuspendPortLayout?.visibility = View.GONE
            } else {
                YXLog.d(TAG, "onCrossKlineMoved:chartMoving=true")
                chartMoving = true
                if (portLayouts?.crossSuspendPortLayout == null) {
                    portLayouts?.crossStub?.visibility = View.VISIBLE
                    portLayouts?.crossSuspendPortLayout?.attachStock(
                        viewModel.getQuoteLiveData(greyType).value
                    )
                } else if (portLayouts?.crossSuspendPortLayout?.visibility != View.VISIBLE) {
                    portLayouts?.crossSuspendPortLayout?.visibility = View.VISIBLE
                }
                portLayouts?.crossSuspendPortLayout?.setCrossKlineData(node, index)
            }
            notifyRefreshEnableChanged()
        }
    }

    /**
     * Cross-hairs on the simple handicap layout show no floating panel; they only block refresh
     * while a node is held.
     */
    private val simpleHandicapCallback = object :
        BaseChartsLayout.CrossCallBack {
        override fun onTimeShareMoved(node: TimeSharingCrossNode?, index: Int) {
            chartMoving = node != null
            notifyRefreshEnableChanged()
        }

        override fun onKlineMoved(node: KLinePoint?, index: Int) {
            chartMoving = node != null
            notifyRefreshEnableChanged()
        }
    }

    /**
     * Runs for every page model. updateExtraQuote comes before the methods that touch stubs nested
     * in the extra-tip view, so the container is inflated first. The analysis fragment is handled
     * last.
     */
    private val pageModelObserver = Observer<StockPageModel> { pageModel ->
        updateGreyProgress(pageModel)
        updateIpoProgress(pageModel)
        updateExtraQuote(pageModel)
        val optionHelper = pageModel.getOptionHelper()
        updateAhTip(optionHelper)
        updateAdr(optionHelper)
        updatePostFixed(optionHelper)
        updateSimpleHandicap(optionHelper)
        updateGoldValue(pageModel)
        updateInsightView(pageModel)
        updateRelatedStock(pageModel)
        updateEventTip(pageModel)
        updateMarquee(pageModel)
        updateDealView(pageModel)
        updateBroker(pageModel)
        updateStallGuide(pageModel)
        updateCashFlow(pageModel)
        updateNoPermissionLayout()
        updateAnalyzeFragment(pageModel)
    }

    private val scrollListener = object : ObservableScrollView.OnScrollListener {
        override fun onScrollStateChanged(observableScrollView: ObservableScrollView, i: Int) {
            // A scroll state of 0 is passed on as true, which the deep layout receives as its idle
            // signal.
            portLayouts?.deepLayout?.onScrollStateChanged(0 == i)
        }

        override fun onScrollChange(
            observableScrollView: ObservableScrollView,
            touch: Boolean,
            scrollX: Int,
            newScrollY: Int,
            oldX: Int,
            oldY: Int,
        ) {
            scrollY = newScrollY
            notifyRefreshEnableChanged()
            // The same scroll offsets are forwarded to the activity's stock title, so the title
            // can react to this tab's scrolling.
            if (mActivity is StockDetailActivity) {
                (mActivity as StockDetailActivity).getStockTitle().scrollListener
                    .onScrollChange(observableScrollView, scrollX, newScrollY, oldX, oldY)
            }
        }
    }

    /**
     * Example: scrollY 0, no cross-hair and tickRefreshing false give true. A scroll of 1 pixel,
     * or any held cross-hair, gives false.
     */
    private fun notifyRefreshEnableChanged() {
        viewModel.refreshEnabledLiveData.value =
            (scrollY <= 0 && !chartMoving && !tickRefreshing)
    }

    /**
     * The listener covers a stub inflated later. The direct call covers a reused view whose cross
     * layout was bound by bindViews, and passes the quote cached at this moment, which may be
     * null.
     */
    private fun initCrossFloat() {
        portLayouts?.crossStub?.setOnInflateListener { _, inflated ->
            portLayouts?.crossSuspendPortLayout = inflated as CrossSuspendPortLayout
            portLayouts?.crossSuspendPortLayout?.attachStock(viewModel.getQuoteLiveData(greyType).value)
        }
        portLayouts?.crossSuspendPortLayout?.attachStock(viewModel.getQuoteLiveData(greyType).value)
    }

    /**
     * Stores the CAS view once its stub inflates, so updateCasView can bind quotes to it.
     */
    private fun initCasView() {
        portLayouts?.casStub?.setOnInflateListener { _, inflated ->
            portLayouts?.stockCasView = inflated as StockCasView
        }
    }

    /**
     * Configures the chart for the view model's stock and greyType, then installs the cross and
     * refresh callbacks. The time-share callback publishes data to the activity-scoped
     * TimeShareModel; its first call also creates that model and registers its observers.
     */
    private fun initChartView() {
        val data = viewModel.stock
        portLayouts?.stockChartView?.attachStock(data)
        portLayouts?.stockChartView?.setGreyType(greyType)
        portLayouts?.stockChartView?.resetMarketStatus()
        portLayouts?.stockChartView?.onRefreshKLine(false, -1)
        portLayouts?.stockChartView?.setCrossCallBack(crossKlineCallback)
        portLayouts?.stockChartView?.setRefreshCallback { refreshing ->
            YXLog.d(TAG, "addOnOffsetChangedListener:tickRefreshing=$refreshing")
            tickRefreshing = !refreshing
            notifyRefreshEnableChanged()
        }
        portLayouts?.stockChartView?.setOnTimeShareCallback { list, xMinVal, lineType ->
            timeShareModel.timeShareLiveData.value =
                TimeShareData(list, xMinVal, viewModel.stock, lineType)
        }
    }

    /**
     * The listener covers a stub inflated later, and the direct assignment covers a progress view
     * bound already inflated; either way the view gets the view model.
     */
    private fun initGreyProgressView() {
        portLayouts?.greyProgressStub?.setOnInflateListener { _, inflated ->
            portLayouts?.greyProgressView = inflated as GreyProgressView
            portLayouts?.greyProgressView?.mViewModel = viewModel
        }
        portLayouts?.greyProgressView?.mViewModel = viewModel
    }

    /**
     * Same two-path setup as initGreyProgressView, for the IPO progress view.
     */
    private fun initIpoProgressView() {
        portLayouts?.ipoProgressStub?.setOnInflateListener { _, inflated ->
            portLayouts?.ipoProgressView = inflated as IpoProgressView
            portLayouts?.ipoProgressView?.mViewModel = viewModel
        }
        portLayouts?.ipoProgressView?.mViewModel = viewModel
    }

    /**
     * Stores the inflated cash-flow container so updateCashFlow can toggle its visibility.
     */
    private fun initCashFlowView() {
        portLayouts?.cashFlowStub?.setOnInflateListener { _, inflated ->
            portLayouts?.cashFlowView = inflated
        }
    }

    /**
     * The pankou view and its basic view share the fragment's view model.
     */
    private fun initPankouView() {
        portLayouts?.stockPankouView?.setViewModel(viewModel)
        portLayouts?.stockPankouView?.stockBasicView?.setViewModel(viewModel)
    }

    /**
     * The handicap stub's listener is set inside the container's listener, so it is wired only
     * once the container inflates. Once inflated, the handicap layout gets the cross and refresh
     * callbacks and the stock. For a view bound already inflated, the direct calls below give the
     * view models to the container and any of its child views that already exist.
     */
    private fun initExtraTips() {
        portLayouts?.extraTipStub?.setOnInflateListener { _, inflated ->
            val tipsView = inflated as StockExtraTipView
            portLayouts?.stockExtraTipView = tipsView
            portLayouts?.stockExtraTipView?.setViewModel(viewModel)
            tipsView.simpleHandicapStub.setOnInflateListener { _, handicapView ->
                tipsView.simpleHandicapLayout = handicapView as SimpleHandicapLayout
                tipsView.simpleHandicapLayout?.setCrossCallBack(simpleHandicapCallback)
                tipsView.simpleHandicapLayout?.setRefreshCallback { refreshing ->
                    tickRefreshing = !refreshing
                    notifyRefreshEnableChanged()
                }
                val stock = viewModel.stock
                portLayouts?.stockExtraTipView?.simpleHandicapLayout?.attachStock(stock)
            }
        }
        portLayouts?.stockExtraTipView?.setViewModel(viewModel)
        val stock = viewModel.stock
        portLayouts?.stockExtraTipView?.simpleHandicapLayout?.attachStock(stock)
        portLayouts?.stockExtraTipView?.goldValueView?.setViewModel(viewModel)
        portLayouts?.stockExtraTipView?.insightBriefView?.setViewModel(viewModel)
        portLayouts?.stockExtraTipView?.stockRelatedView?.setViewModel(viewModel)
        portLayouts?.stockExtraTipView?.stockEventView?.setViewModel(viewModel)
        portLayouts?.stockExtraTipView?.stockNewsView?.setViewModel(viewModel)
    }

    /**
     * The deal view is added as an observer of the fragment's lifecycle, not the view's, each time
     * its stub inflates.
     */
    private fun initDealView() {
        portLayouts?.dealStub?.setOnInflateListener { _, inflated ->
            portLayouts?.stockDealView = inflated as StockDealView
            lifecycle.addObserver(portLayouts?.stockDealView!!)
            portLayouts?.stockDealView?.setViewModel(viewModel)
        }
    }

    /**
     * Stores the broker view, and prepares the deep layout when its stub inflates: 18 dp side
     * padding, the grade list and the stock. If the inflated view is not a DeepLayout, deepLayout
     * becomes null.
     */
    private fun initBrokerView() {
        portLayouts?.brokerStub?.setOnInflateListener { _, inflated ->
            portLayouts?.brokerView = inflated as BrokerView
        }
        portLayouts?.deepStub?.setOnInflateListener { _, inflated ->
            portLayouts?.deepLayout = inflated as? DeepLayout
            portLayouts?.deepLayout?.setPadding(
                DensityUtils.dp2px(18.0f), 0, DensityUtils.dp2px(18.0f), 0
            )
            portLayouts?.deepLayout?.setDeepGrade(listOf(10, 20, 40, 60))
            portLayouts?.deepLayout?.attachStock(viewModel.stock)
        }
    }

    /**
     * The empty click listener makes the background image take taps. In a non-light theme, the
     * image is replaced by the foreground color. A logged-in user with an opened account but
     * without the declared bit gets the declaration text. Taps on the action button are throttled
     * to one per 500 ms before the login check runs.
     */
    private fun initNoPermissionLayout() {
        portLayouts?.noPermissionStub?.setOnInflateListener { _, inflated ->
            portLayouts?.noPermissionView = inflated
            val bgImage = inflated.findViewById<ImageView>(R.id.bg_iv)
            bgImage.setOnClickListener { }
            if (!SkinManager.getInstance().isLightTheme()) {
                bgImage.setImageDrawable(null)
                bgImage.setBackgroundColor(ResUtils.getColor(R.color.colorForeground))
            }
            val declared = (SingleManager.getUserInfo().extendStatus and 2) == 2
            val tipsText = inflated.findViewById<TextView>(R.id.tips_tv)
            val actionButton = inflated.findViewById<TextView>(R.id.btn_tv)
            if (!declared && SingleManager.getUserInfo().isLogin
                && SingleManager.getUserInfo().isOpenedAccount
            ) {
                tipsText.text = ResUtils.getString(R.string.quote_declare_tips)
                actionButton.text = ResUtils.getString(R.string.quote_declare)
            }
            RxClick.clicks(actionButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(LoginCheckConsumer(this))
        }
    }

    /**
     * The index stub is inflated only while it still has a parent. A constituentType of 1 adds
     * ConstituentFragment, and any other value adds PlateConstituentFragment, committed at once
     * into fragment_container_constituents.
     */
    private fun initConstituentFragment(view: View, constituentType: Int) {
        val indexStub = view.findViewById<ViewStub>(R.id.stub_index)
        val index = if (indexStub?.parent != null) indexStub.inflate() else null

        if (StockIndexHelper.shouldHideQuote(viewModel.stock)) {
            index?.findViewById<View>(R.id.layoutStockQuote)?.visibility = View.GONE
        }

        childFragmentManager.beginTransaction().replace(
            R.id.fragment_container_constituents,
            if (constituentType == 1) {
                ConstituentFragment()
            } else {
                PlateConstituentFragment()
            }
        ).commitNowAllowingStateLoss()
    }

    /**
     * Adds an analysis fragment at most once. It is skipped when one is already attached, when
     * constituent mode is on, or when the page model hides it. A US stock option gets
     * OptionAnalyzeFragment seeded with the cached quote; the onResume quote observer feeds it
     * later quotes.
     */
    private fun updateAnalyzeFragment(pageModel: StockPageModel) {
        if (currentAnalyzeFragment() != null) return
        if (analyzeAttached || !pageModel.isAnalyzeVisible()) return
        val fragment: BaseFragment = if (viewModel.stock.isUSStockOpt()) {
            val op = OptionAnalyzeFragment()
            op.setQuoteInfo(viewModel.getQuoteLiveData(greyType).value)
            op
        } else {
            AnalyzeFragment()
        }

        setAnalyzeFragment(fragment)
        childFragmentManager.beginTransaction().replace(
            R.id.fragment_container_analyze,
            currentAnalyzeFragment()!!
        ).commitNowAllowingStateLoss()
    }
}
