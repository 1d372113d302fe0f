/*
 * Hosts the option chain screen: a horizontal strip of expiry dates above one of three child
 * fragments, with the visible child chosen by a tab. A shared view model links them. It comes from
 * the host activity in activity mode, or from the parent fragment otherwise. Tapping a date writes
 * the expiry and its period type into that view model. Dates load only after login and permission
 * checks. Each new request disposes the previous one, and a request is cut off on pause. The chain
 * style comes from preferences or the settings popup, and it decides which set of three children
 * is built and swapped in.
 */
package com.fentalor.stock.module.option.fragment

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FagmentOptionChainContainerBinding
import com.fentalor.stock.module.option.OptionChainFormatter
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.view.OptionChainPopup
import com.fentalor.stock.module.option.view.OptionChainTabLayout
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.setMarginBottom
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.zaldavex.draw.DimenUtils
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.conduct.http.api.response.OptionDateResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import event.QuotePermissionEvent
import com.trello.rxlifecycle4.android.FragmentEvent as FragmentLifecycleEvent
import observer.ResponseObserver
import app.lorrerel.QuoteTextHelper

class OptionChainContainerFragment : BaseBindFragment<FagmentOptionChainContainerBinding>() {

    /**
     * Dates shown in the strip. The item decoration also reads this list to find the last item, so
     * it must be refilled before the adapter is notified. Each server date of period type 0 ends
     * up here twice, once as type 2 and once as a type-1 copy.
     */
    private val optionDates = mutableListOf<OptionDateResponse.OptionDateBean>()

    /**
     * Read from preferences the first time it is used and then kept for the fragment's life; 0
     * when nothing was saved. It only preselects the amount row of the settings popup.
     */
    private val pageCount: Int by lazy {
        SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
    }

    /**
     * Expiry to preselect after loading. 0 means none, and the first date is chosen instead.
     */
    private val targetMaturityDate by lazy {
        arguments?.getLong("target_maturity_date", 0L) ?: 0L
    }

    /**
     * Picks which copy of a matching expiry to preselect: true matches period type 1, false
     * matches period type 2.
     */
    private val isPeriod by lazy {
        arguments?.getBoolean("is_period", false) ?: false
    }

    /**
     * 1 opens on the call tab, 2 on the put tab, and any other value on the all tab.
     */
    private val optionType by lazy {
        arguments?.getInt("option_type", 0) ?: 0
    }

    /**
     * True only when there are no arguments at all; a bundle without the key yields false. It
     * decides the view model owner and whether the timeout and margin rules apply.
     */
    private val isModeActivity by lazy {
        arguments?.getBoolean("KEY_MODE_ACTIVITY") ?: true
    }

    /**
     * Passed unchanged to every child fragment.
     */
    private val fromTrade by lazy {
        (arguments?.getInt("from_trade") ?: 0)
    }

    /**
     * 0 selects the straddle set of child fragments and any other value the list set. It is set in
     * getBundleData and by the settings popup.
     */
    private var style: Int = 0

    /**
     * Outside activity mode the parent fragment must exist and be a ViewModelStoreOwner. Both view
     * model classes are cast to IOptionViewModel, so each must implement it.
     */
    private val viewModel: IOptionViewModel by lazy {
        if (isModeActivity) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    /**
     * Subscription of the latest date request, kept so that a new load can cancel it.
     */
    private var disposable: Disposable? = null

    override fun getBundleData() {
        super.getBundleData()
        // The stored style is honoured only while the list feature is supported, so a saved list
        // style falls back to 0 when the feature is off.
        style = if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTION_STOCK_OP_LIST)) {
            SharedPrefsUtils.getTools().getInteger("key_option_chain_style", 0)
        } else {
            0
        }
    }

    /**
     * Index into fragments for the visible tab. It is set from the option type at start and from
     * later tab clicks.
     */
    private var selectedType = 0

    private lateinit var mAdapter: SlimAdapter

    /**
     * Three children in tab order: all, call, put. The array is rebuilt on each style change,
     * which drops the old instances.
     */
    private lateinit var fragments: Array<Fragment>

    /**
     * Style 0 builds OptionChainTFragment and two OptionChainCallPutFragment instances; any other
     * style builds OptionChainAllListFragment and two OptionChainListFragment instances. In both
     * sets index 1 gets true and index 2 gets false as the first flag.
     */
    private fun initFragments(style: Int) {
        fragments = arrayOf(
            if (style == 0) OptionChainTFragment.create(
                isModeActivity,
                fromTrade
            ) else OptionChainAllListFragment.newInstance(
                isModeActivity,
                fromTrade
            ),
            if (style == 0) OptionChainCallPutFragment.newInstance(
                true,
                isModeActivity,
                fromTrade
            ) else OptionChainListFragment.newInstance(
                true,
                isModeActivity,
                fromTrade
            ),
            if (style == 0) OptionChainCallPutFragment.newInstance(
                false,
                isModeActivity,
                fromTrade
            ) else OptionChainListFragment.newInstance(
                false,
                isModeActivity,
                fromTrade
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before showFragment below, which reads fragments.
        initFragments(style)
        // Creates mAdapter, which later notify calls require.
        initDateList()

        mViewBinding.stateView.errorRefreshView.apply {
            background = ResUtils.getTopDrawable(R.drawable.shape_btn_option)
            setPadding(UIUtil.dip2px(11f), 0, UIUtil.dip2px(11f), 0)
            gravity = Gravity.CENTER
        }

        mViewBinding.stateView.timeoutRefreshView.apply {
            background = ResUtils.getTopDrawable(R.drawable.shape_btn_option)
            setPadding(UIUtil.dip2px(11f), 0, UIUtil.dip2px(11f), 0)
            gravity = Gravity.CENTER
        }

        mViewBinding.stateView.setFillViewport(true)
        mViewBinding.stateView.setStateHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        mViewBinding.stateView.setOnReloadListener { 
            onReloadClicked()
        }

        mViewBinding.chainTab.let {
            // Maps the option type to a tab and records that tab's index in selectedType in the
            // same step, so the first showFragment shows the matching child. For example, type 2
            // selects PUT_DOWN and stores its index.
            it.setDefaultSelectedType(getOptionType().let { type ->
                when (type) {
                    1 -> {
                        selectedType = OptionChainTabLayout.TabType.CALL_UP.index
                        OptionChainTabLayout.TabType.CALL_UP
                    }
                    2 -> {
                        selectedType = OptionChainTabLayout.TabType.PUT_DOWN.index
                        OptionChainTabLayout.TabType.PUT_DOWN
                    }
                    else -> {
                        selectedType = OptionChainTabLayout.TabType.ALL_TYPE.index
                        OptionChainTabLayout.TabType.ALL_TYPE
                    }
                }
            })
            it.setMListener(object : OptionChainTabLayout.OnTabSelectedListener {
                override fun onTabSelected(type: OptionChainTabLayout.TabType) {
                    // The settings tab only opens the popup, leaving selectedType and the shown
                    // child as they were.
                    if (type == OptionChainTabLayout.TabType.CHAIN_SETTINGS) {
                        chainSettingsPop.showAsDropDown(UIUtil.dip2px(270f))
                    } else {
                        selectedType = type.index
                        // Hides instead of removing, so switching tabs keeps each child's state.
                        showFragment(false)
                    }
                }
            })
        }
        // Removing clears any children restored by the fragment manager before the current one is
        // added.
        showFragment(true)

        // A style change rebuilds all three children and replaces the old ones. If the view model
        // already holds a style, LiveData delivers it once the view starts, so the children are
        // rebuilt once more.
        viewModel.optionChainStyle.observe(viewLifecycleOwner) {
            initFragments(it)
            showFragment(true)
        }

        // Only embedded mode moves the tab bar by the given margin.
        viewModel.marginBottom.observe(viewLifecycleOwner) {
            if (!isModeActivity) {
                mViewBinding.chainTab.setMarginBottom(it)
            }
        }

        // The subscription ends with the fragment lifecycle. On a permission event, embedded mode
        // with a pending permission and the flag bit set shows the timeout view. Otherwise dates
        // are loaded only if none are held yet.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, QuotePermissionEvent::class.java)
            .subscribe {
                // Same bit test as hasOptionPermission.
                val hasOptionPermission = SingleManager.getUserInfo().extendStatus and 0x00000002 == 0x00000002
                if (QuoteTextHelper.isUsOptionPermissionPending()
                    && !isModeActivity
                    && hasOptionPermission
                    ) {
                    mViewBinding.stateView.showTimeoutView()
                } else {
                    if (optionDates.isEmpty()) {
                        checkPermissionAndLoad()
                    }
                }
            }
    }

    private fun initDateList() {
        mViewBinding.dateList.let {
            it.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every item except the last gets an 8dp right gap. The position is compared
                    // against optionDates.size, so the list must match the adapter data.
                    if (parent.getChildAdapterPosition(view) != optionDates.size - 1) {
                        outRect.right = UIUtil.dip2px(8f)
                    }
                }
            })

            mAdapter = SlimAdapter.create()
                .register(R.layout.item_option_chain_date, OptionDateResponse.OptionDateBean::class.java) { item, injector ->
                    bindDateItem(item, injector)
                }
                .attachTo(mViewBinding.dateList)
                .updateData(optionDates)
        }
    }

    private fun bindDateItem(item: OptionDateResponse.OptionDateBean, injector: IViewInjector) {
        // An item is selected only when both its date and its period type match the view model, so
        // the two copies of one expiry never show as selected together.
        injector.itemView().isSelected =
            item.maturityDate == viewModel.maturityDateLiveData.value
                    && item.maturityPeriodType == viewModel.maturityPeriodTypeLiveData.value
        injector.findViewById<TextView>(R.id.tv_content).let {
            it.text = OptionChainFormatter.formatDate(item)
            // Period type 1 gets a 15dp week icon on the right. Other types clear their drawables
            // because a recycled view may still carry the icon.
            if (item.maturityPeriodType == 1) {
                ResUtils.setRightDrawableFromRes(
                    mActivity, it, R.drawable.ic_week_option, 
                    DimenUtils.dipToPx(15f).toInt(), DimenUtils.dipToPx(15f).toInt()
                )
            } else {
                it.setCompoundDrawables(null, null, null, null)
            }
        }
        injector.itemView().setOnClickListener {
            onDateSelected(item, it)
        }
    }

    private fun onStatementClicked(view: View) {
        // 导航到美股行情声明页面
        UsQuoteStatementActivity.launch(requireActivity())
    }

    private fun onDateSelected(item: OptionDateResponse.OptionDateBean, view: View) {
        // notifyDataSetChanged only schedules a rebind, so the items redraw after both values
        // below are set. The period type is written first, so an observer of the date already sees
        // the matching type.
        mAdapter.notifyDataSetChanged()
        viewModel.maturityPeriodTypeLiveData.value = item.maturityPeriodType
        viewModel.maturityDateLiveData.value = item.maturityDate
    }

    private fun hasOptionPermission(): Boolean {
        // Tests a single bit of extendStatus.
        return SingleManager.getUserInfo().extendStatus and 0x00000002 == 0x00000002
    }

    /**
     * Logged-out users get the error view, whose reload asks for login. Without the permission bit
     * it returns and leaves the view as it is. With usoQuotePermission below 2 the user info is
     * refreshed first, and dates load whether that refresh succeeds or fails.
     */
    private fun checkPermissionAndLoad() {
        if (!SingleManager.getUserInfo().isLogin) {
            mViewBinding.stateView.showErrorView()
            return
        } else {
            if (!hasOptionPermission()) {
                return
            }
            if (SingleManager.getUserInfo().usoQuotePermission < 2) {
                UserUtil.refreshUserInfo(context as BaseActivity?, object : UserUtil.UserInfoCallback {
                    override fun onSucceeded() {
                        loadOptionDates()
                    }

                    override fun onFailed(err: Int, msg: String?) {
                        loadOptionDates()
                    }
                })
            } else {
                loadOptionDates()
            }
        }
    }

    /**
     * The timeout view applies only in embedded mode with a pending permission and the bit set.
     */
    private fun shouldShowTimeout() =
        !isModeActivity && QuoteTextHelper.isUsOptionPermissionPending() && hasOptionPermission()

    private fun onReloadClicked() {
        // 错误状态点击重新加载
        handleQuotePermission()
    }

    /**
     * Reload path. A logged-out user is sent to login. In embedded mode with a pending permission,
     * the permission is refreshed through StockDetailActivity when that is the host, or otherwise
     * by reloading user info with onQuotePermissionRefreshed as the callback. In all other cases,
     * usoQuotePermission below 2 opens the web page for the quote permission, and anything else
     * loads dates directly.
     */
    private fun handleQuotePermission() {
        if (!SingleManager.getUserInfo().isLogin) {
            LoginActivity.start(mActivity)
        } else if (QuoteTextHelper.isUsOptionPermissionPending()
            && !isModeActivity) {
            if (mActivity is StockDetailActivity) {
                (mActivity as StockDetailActivity).refreshQuotePermission(true)
            } else {
                UserUtil.loadUserInfoAggregation(
                    mActivity,
                    true,
                    bindToLifecycle<Any>(),
                    ::onQuotePermissionRefreshed
                )
            }
        } else {
            if (SingleManager.getUserInfo().usoQuotePermission < 2) {
                // 获取美股行情权限
                CommonWebViewActivity.start(context, ""
                    , HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=usoption")
            } else {
                loadOptionDates()
            }
        }
    }

    private fun onQuotePermissionRefreshed(o: Any?) {
        // 权限刷新回调，刷新日期列表
        loadOptionDates()
    }

    @JvmName("readOptionType") private fun getOptionType(): Int {
        // Returns the option_type argument, or 0 when it is absent.
        return optionType
    }

    /**
     * Built on the first tap of the settings tab, without synchronisation.
     */
    private val chainSettingsPop: ChainSettingsPopup by lazy(LazyThreadSafetyMode.NONE) {
        ChainSettingsPopup(mActivity, OnCommonCallback<List<Pair<Int?, String>>> {
            onChainSettingsChanged(it)
        })
    }

    /**
     * condition[0] holds the chosen style and condition[1] the chosen amount. A changed style is
     * saved and pushed to the view model, whose observer rebuilds the children. The amount goes to
     * the view model as it is, null included, while the saved page count uses 10 for null. For
     * example, choosing "all" passes 0 and saves 0.
     */
    fun onChainSettingsChanged(condition: List<Pair<Int?, String>>) {
        val newStyle = condition[0].first ?: 0
        if (newStyle != style) {
            style = newStyle
            viewModel.optionChainStyle.value = style
            SharedPrefsUtils.getTools().saveInteger("key_option_chain_style", newStyle)
        }

        viewModel.optionChainLen.value = condition[1].first

        val newPageCount = condition[1].first ?: 10
        SharedPrefsUtils.getTools().saveInteger("key_option_chain_page_count", newPageCount)
    }

    /**
     * Passes 2 to OptionChainPopup and fills its titles, options and default choices through the
     * overrides below.
     */
    private inner class ChainSettingsPopup(
        activity: Activity,
        callback: OnCommonCallback<List<Pair<Int?, String>>>
    ): OptionChainPopup(activity, 2, callback) {

        override fun initTitles(titles: Array<String>, index: Int) {
            val strings = arrayOf(
                ResUtils.getStringFromTop(R.string.chain_type),
                ResUtils.getStringFromTop(R.string.chain_amount),
            )
            // Fills titles by position from the two local strings: chain type first, then amount.
            for (i in titles.indices) {
                titles[i] = strings[i]
            }
        }

        /**
         * Row 0 always offers style 0 and offers style 1 only while the list feature is supported.
         * Row 1 offers counts 0, 10, 20 and 40. These first values are what onChainSettingsChanged
         * receives.
         */
        override fun initConditions(conditions: Array<ArrayList<Pair<Int?, String>>>, index: Int) {
            val supportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTION_STOCK_OP_LIST)
            conditions[0].add(
                Pair(
                    0,
                    ResUtils.getStringFromTop(R.string.chain_type_straddle)
                )
            )
            if (supportFeature)
                conditions[0].add(
                    Pair(
                        1,
                        ResUtils.getStringFromTop(R.string.chain_type_list)
                    )
                )

            conditions[1].addAll(
                listOf(
                    Pair(0, ResUtils.getStringFromTop(R.string.all)),
                    Pair(10, ResUtils.getStringFromTop(R.string.chain_amount_10)),
                    Pair(20, ResUtils.getStringFromTop(R.string.chain_amount_20)),
                    Pair(40, ResUtils.getStringFromTop(R.string.chain_amount_40)),
                )
            )

        }

        override fun defaultChecked(checkeds: IntArray, index: Int) {
            // Maps stored values to row positions: style 1 goes to the second option and any other
            // style to the first.
            checkeds[0] = when (style) {
                0 -> 0
                1 -> 1
                else -> 0
            }

            // Page counts 10, 20 and 40 map to positions 1 to 3, and any other count, 0 included,
            // maps to position 0. For example, a saved count of 20 preselects the third amount
            // option.
            checkeds[index - 1] = when (pageCount) {
                0 -> 0
                10 -> 1
                20 -> 2
                40 -> 3
                else -> 0
            }
        }

    }

    fun loadOptionDates() {
        val hasOptionPermission = SingleManager.getUserInfo().extendStatus  and 0x00000002 == 0x00000002
        // The bit set together with usoQuotePermission below 2 shows the error view instead of
        // loading.
        if (SingleManager.getUserInfo().usoQuotePermission < 2 && hasOptionPermission) {
            mViewBinding.stateView.showErrorView()
            return
        }

        // Needs optionRelatedStock with a non-empty id; otherwise it returns without changing the
        // view.
        val stock = viewModel.optionRelatedStock.value ?: return

        if (TextUtils.isEmpty(stock.id)) {
            return
        }

        // Cancels an in-flight request so a late response cannot overwrite the dates of this one.
        dispose()

        // The request is sent after a 300 ms delay and is disposed on pause. onResume reloads only
        // when no dates are held.
        QuoteModelHelper.getQuoteHttpLoader()
            .queryOptionDate(stock.market, stock.code)
            .delaySubscription(300, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentLifecycleEvent.PAUSE))
            .subscribe(object : ResponseObserver<QuoteHttpResponse<OptionDateResponse>>() {
                override fun onNext(t: QuoteHttpResponse<OptionDateResponse>) {
                    super.onNext(t)
                    // 检查t.data是否为null
                    val optionDateData: OptionDateResponse? = t.data
                    val data = optionDateData?.list
                    // Null data, a null list and an empty list all show the empty view and keep
                    // the earlier dates.
                    if (data.isNullOrEmpty()) {
                        mViewBinding.stateView.showEmptyView()
                        return
                    }
                    mViewBinding.stateView.showSuccessView()
                    // Each type-0 date is changed to type 2 in place and is followed by a type-1
                    // copy with the same date and remaining time. For example, server dates A(0)
                    // and B(1) become A(2), A(1), B(1).
                    optionDates.clear()
                    data.forEach {
                        optionDates.add(it)
                        if (it.maturityPeriodType == 0) {
                            it.maturityPeriodType = 2
                            val weekDate = OptionDateResponse.OptionDateBean().apply {
                                maturityDate = it.maturityDate
                                maturityPeriodType = 1
                                remainingTime = it.remainingTime
                            }
                            optionDates.add(weekDate)
                        }
                    }
                    // 检查是否有targetMaturityDate，如果有则选中对应的日期项
                    if (targetMaturityDate != 0L) {
                        // The first date with the target expiry and the wanted period type is
                        // selected and scrolled to, and that ends the callback.
                        optionDates.forEachIndexed { i, bean ->
                            if (bean.maturityDate == targetMaturityDate
                                && (isPeriod && bean.maturityPeriodType == 1
                                        || !isPeriod && bean.maturityPeriodType == 2)
                            ) {
                                viewModel.maturityPeriodTypeLiveData.value = bean.maturityPeriodType
                                viewModel.maturityDateLiveData.value = bean.maturityDate
                                mAdapter.notifyDataSetChanged()
                                mViewBinding.dateList.scrollToPosition(i)
                                return
                            }
                        }
                    }
                    
                    // 如果没有targetMaturityDate或者没有找到对应的项，则默认选中第一项
                    viewModel.maturityPeriodTypeLiveData.value = data[0].maturityPeriodType
                    // The fallback uses data[0], which the loop above already switched from type 0
                    // to type 2, so it is the same item as optionDates[0].
                    viewModel.maturityDateLiveData.value = data[0].maturityDate
                    mAdapter.notifyDataSetChanged()
                    mViewBinding.dateList.scrollToPosition(0)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Any request failure shows the error view, and its reload goes through
                    // handleQuotePermission.
                    mViewBinding.stateView.showErrorView()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Stored so that dispose can cancel this request before the next load.
                    disposable = d
                }
            })
    }

    fun dispose() {
        // Disposes only a live subscription; the reference itself is kept.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. Logged-in users without the bit see the no-permission layout, with
        // its button opening the statement page. Everyone else, logged-out users included, sees
        // the content area: the timeout view when it applies, a load when no dates are held, or
        // otherwise a redraw of the existing dates.
        if (SingleManager.getUserInfo().isLogin && !hasOptionPermission()) {
            mViewBinding.stateView.showSuccessView()
            mViewBinding.noPermissionLayout.visibility = View.VISIBLE
            mViewBinding.contentLayout.visibility = View.GONE
            mViewBinding.statementButton.setOnClickListener {
                onStatementClicked(it)
            }
        } else {
            mViewBinding.contentLayout.visibility = View.VISIBLE
            mViewBinding.noPermissionLayout.visibility = View.GONE
            if (shouldShowTimeout()) {
                mViewBinding.stateView.showTimeoutView()
            } else {
                if (optionDates.isEmpty()) {
                    checkPermissionAndLoad()
                } else {
                    mViewBinding.stateView.showSuccessView()
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun showFragment(isRemoveOld: Boolean = false) {
        // getOrNull turns an out-of-range selectedType into a no-op.
        fragments.getOrNull(selectedType)?.also { targetFragment ->
            childFragmentManager.beginTransaction().let {
                // Removal clears every child after the fragments array is rebuilt, while hiding
                // keeps the children for tab switches.
                childFragmentManager.fragments.forEach { fragment ->
                    if (isRemoveOld) {
                        it.remove(fragment)
                    } else {
                        it.hide(fragment)
                    }
                }
                if (targetFragment.isAdded) {
                    // The immediate commit makes isAdded current for the next call, and allowing
                    // state loss lets the change go through after state is saved.
                    it.show(targetFragment).commitNowAllowingStateLoss()
                } else {
                    it.add(R.id.container_option_fragment, targetFragment)
                        .commitNowAllowingStateLoss()
                }
            }
        }
    }

    companion object {

        /**
         * Copies only option_type, target_maturity_date and is_period from bundle; is_period
         * defaults to false when missing.
         */
        fun newInstance(
            isModeActivity: Boolean,
            fromTrade: Int,
            bundle: Bundle? = null
        ): OptionChainContainerFragment {
            val args = Bundle()
            args.putBoolean("KEY_MODE_ACTIVITY", isModeActivity)
            args.putInt("from_trade", fromTrade)
            
            bundle?.let {
                args.putInt("option_type", it.getInt("option_type", 0))
                args.putLong("target_maturity_date", it.getLong("target_maturity_date", 0L))
                args.putBoolean("is_period", it.getBoolean("is_period"))
            }
            
            val optionChainFragment = OptionChainContainerFragment()
            optionChainFragment.arguments = args
            return optionChainFragment
        }

    }
}
