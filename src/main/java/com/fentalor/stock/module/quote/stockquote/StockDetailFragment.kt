/*
 * Shows one stock's detail page. The page has a tab strip over a pager whose tab layouts are
 * inflated off the main thread and cached, plus a pull-to-refresh header that shows quote data.
 * The fragment builds the stock from its arguments and hands it to a view model. It then redraws
 * the tabs, the bottom bar and the refresh state from that view model's live data. Bindings are
 * borrowed from and returned to a stack on the hosting activity, so a recreated view may reuse an
 * earlier inflated tree. The pager adapter is attached only when a tab layout finishes inflating,
 * or at once when no tab needs inflating.
 */
package com.fentalor.stock.module.quote.stockquote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentStockDetailBinding
import com.fentalor.stock.model.storage.sharedpreferences.StockTempStorage
import com.fentalor.stock.module.quote.stockquote.adapter.StockTabAdapter
import com.fentalor.stock.module.update.view.PermissionKickActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.YxQuoteRefreshHeader
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import app.lorrerel.QuoteTextHelper
import app.lorrerel.TabViewCache
import event.ShowRankListEvent
import event.QuoteRefreshEvent
import alrevan.TabInfo
import quote.actions.QuoteSourceData
import quote.actions.StockPageModel
import collection.CollectionUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * 股票详情页
 */
class StockDetailFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Null before onCreateView and after the fragment lets go of it; it may hold a binding popped
     * from the activity pool, so every access goes through safe calls and late callbacks simply do
     * nothing.
     */
    private var binding: FragmentStockDetailBinding? = null
    /**
     * Read from KEY_INDEX in initViewModel, defaulting to 0; it is also set as the pager tag and
     * written into saved state.
     */
    private var index = 0

    /**
     * Assigned in initViewModel before super.onCreate; callers that may run earlier use the
     * isInitialized checks in getQuoteInfo and getViewModelOrNull.
     */
    private lateinit var viewModel: StockDetailViewModel

    companion object {
        private const val KEY_CODE = "KEY_CODE"
        private const val KEY_MARKET = "KEY_MARKET"
        private const val KEY_INDEX = "KEY_INDEX"
        private const val KEY_TARGET_TAB_INDEX = "KEY_TARGET_TAB_INDEX"
        const val OPTION_PARAM = "option_param"
    }

    /**
     * Maps a tab type to its inflated layout; a type present in viewCacheMap counts as already
     * inflated and is skipped by every async inflation pass.
     */
    val viewCache = TabViewCache(LinkedHashMap())
    val tabViewCache get() = viewCache

    private val mAsyncInflater: AsyncLayoutInflater by lazy {
        AsyncLayoutInflater(mActivity)
    }

    private val optionParams by lazy {
        arguments?.getBundle(OPTION_PARAM)
    }

    /**
     * Built on first use with an empty tab list; the real tabs arrive through setFragments in
     * updateChildTabs. It uses the same hk/00700 fallback as initViewModel, so the adapter and the
     * view model name the same stock; the !! throws if even the fallback yields null.
     */
    private val tabAdapter by lazy {
        val stock = Stock.newStock(
            arguments?.getString(KEY_MARKET),
            arguments?.getString(KEY_CODE)
        ) ?: Stock.newStock("hk", "00700")

        StockTabAdapter(
            childFragmentManager,
            CollectionUtils.emptyList(),
            stock!!,
            optionParams
        )
    }

    override fun getLayoutId() = R.layout.fragment_stock_detail

    fun getIndex() = index

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so viewModel is set by the time the base class's onCreate
        // executes.
        initViewModel()
        super.onCreate(savedInstanceState)

        // The kick screen opens only when all three hold: the stock is a US index, the user's US
        // index permission is below the highest level, and the bit with value 2 in extendStatus is
        // set.
        if (QuoteTextHelper.isUsIndex(viewModel.stock) &&
            SingleManager.getUserInfo().usIndexQuotePermission < SingleManager.getUserInfo().highestUSIndexQuotePermission &&
            (SingleManager.getUserInfo().extendStatus and 2) == 2
        ) {
            PermissionKickActivity.showKick(context, ResUtils.getStringFromTop(R.string.permission_msg))
        }

        // stock rank
        SingleManager.getRxBus().toAutoLifecycleObservable(this, ShowRankListEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // indexOfType returns -1 when no tab has type 1100; in that case the current page
                // stays as it is.
                tabAdapter.indexOfType(1100).apply {
                    if (this != -1) binding?.viewPager?.currentItem = this
                }
            }
    }

    /**
     * Reuses a pooled binding when one exists. That path skips super.onCreateView and
     * setTabsVisibility, so the header and footer keep whatever visibility the pooled tree had. A
     * fresh binding hides them for HS stocks. The host must be StockDetailActivity, because the
     * cast is unchecked.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 复用视图缓存池
        (mActivity as StockDetailActivity).bindingPool.stack.let { pool ->
            if (pool.isNotEmpty()) {
                YXLog.d(TAG, "onCreateView:复用视图;缓冲池大小=${pool.size}")
                binding = pool.pop()
                return binding?.root
            } else {
                YXLog.d(TAG, "onCreateView:新建视图;缓冲池大小=${pool.size}")
                return super.onCreateView(inflater, container, savedInstanceState)?.also {
                    binding = FragmentStockDetailBinding.bind(it)
                    setTabsVisibility(if (viewModel.stock.isHSStock) View.GONE else View.VISIBLE)
                }
            }
        }
    }

    /**
     * The adapter and page listener are detached before pooling, so a reused binding carries
     * nothing from this instance. onInflateFinished later sees a null adapter and attaches the
     * adapter again, or updateChildTabs does when every tab is already inflated.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // 清空小红点状态
        binding?.tabLayout?.getTabAt(1)?.getOrCreateBadge()?.isVisible = false
        // 清除tabAdapter和viewPager的绑定关系
        binding?.viewPager?.adapter = null
        binding?.viewPager?.removeOnPageChangeListener(this)
        // 维护视图缓存池
        (mActivity as StockDetailActivity).bindingPool.stack.let { pool ->
            if (pool.size < 3) {
                binding?.let { pool.push(it) }
                YXLog.d(TAG, "onDestroyView:加入缓存;缓冲池大小=${pool.size}")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The steps run in this order: pager, tab strip, refresh setup. initSrl starts the first
        // fetch before the observers below are registered, and LiveData still delivers the latest
        // value to each observer when it registers.
        view.setTag(R.id.view_pager, index)
        initViewPager()
        initTabLayout()
        initSrl()

        // A change in quote level reloads quote info, and a refresh click re-requests quote data;
        // the emitted values themselves are ignored.
        viewModel.levelLiveData.observe(viewLifecycleOwner) {
            viewModel.loadQuoteInfo()
        }
        viewModel.refreshClickLiveData.observe(viewLifecycleOwner) {
            viewModel.refreshQuoteData()
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner, loadingObserver)
        viewModel.noticeLiveData.observe(viewLifecycleOwner, noticeObserver)
        viewModel.pageModelLiveData.observe(viewLifecycleOwner, pageModelObserver)

        binding?.refreshLayout?.setRefreshHeader(YxQuoteRefreshHeader(requireContext()))

        viewModel.autoRefreshLiveData.observe(viewLifecycleOwner) {
            binding?.refreshLayout?.autoRefresh(0)
        }

        viewModel.quoteSourceLiveData.observe(viewLifecycleOwner) { source ->
            // 只更新刷新头
            (binding?.refreshLayout?.refreshHeader as? YxQuoteRefreshHeader)?.onQuoteInfo(source.data as QuoteInfo?)
        }
    }

    /**
     * Only a false value ends the pull-to-refresh animation; true leaves it running.
     */
    private val loadingObserver = Observer<Boolean> { loading ->
        if (!loading) {
            binding?.refreshLayout?.finishRefresh()
        }
    }

    private val noticeObserver = Observer<List<Any>> {
        (mActivity as? StockDetailActivity)?.setNoticeData(it)
    }

    private val pageModelObserver = Observer<StockPageModel> { pageModel ->
        updateBottomView(pageModel)
        updateChildTabs(pageModel)
    }

    /**
     * Example: tabTypes [A, 504, B] with A already cached gives TabInfo flags true, true, false,
     * and only B is inflated asynchronously. An empty or null list hides the pager and leaves the
     * adapter untouched. The target tab from the arguments is reapplied on every page model.
     */
    private fun updateChildTabs(pageModel: StockPageModel) {
        // 更新tab title显示
        binding?.tabLayout?.visibility = if (pageModel.showTabLayout) View.VISIBLE else View.GONE

        // 更新viewpager显示
        val tabTypes = pageModel.tabTypes

        if (tabTypes.isNullOrEmpty()) {
            binding?.viewPager?.visibility = View.GONE
        } else {
            binding?.viewPager?.visibility = View.VISIBLE
            // Keeps every page alive, e.g. four tabs give a limit of 3. With a single tab the
            // value is 0, which ViewPager raises to its minimum of 1.
            binding?.viewPager?.offscreenPageLimit = tabTypes.size - 1
            tabAdapter.setFragments(tabTypes.map {
                TabInfo(it, viewCache.viewCacheMap.containsKey(it) || it == 504)
            })
            // 504类型的tab不异步加载布局
            tabTypes.filter { it != 504 }
                // 排除已经加载过的tab
                .filter { !viewCache.viewCacheMap.containsKey(it) }.apply {
                    asyncLayouts(this)
                    // With nothing to inflate no callback comes, so the adapter is attached here.
                    if (isEmpty() && binding?.viewPager?.adapter == null) binding?.viewPager?.adapter = tabAdapter
                }
            // Runs whether or not the adapter is attached yet, so the new tab list is announced as
            // soon as the pager has an adapter.
            tabAdapter.notifyDataSetChanged()

            // 处理目标位置
            arguments?.getInt(KEY_TARGET_TAB_INDEX, -1)?.apply {
                if (this != -1) {
                    binding?.viewPager?.currentItem = this
                }
            }
        }

        YXLog.d(TAG, "updateChildTabs;fragments=${tabAdapter.fragments}")
    }

    /**
     * Filters again because the cache may have filled since the caller filtered.
     * AsyncLayoutInflater calls back on the main thread, and the pager serves only as the parent
     * for layout parameters; the views are not attached to it.
     */
    private fun asyncLayouts(types: List<Int>) {
        types.filter {
            // 排除已经加载过的tab
            !viewCache.viewCacheMap.containsKey(it)
        }.forEach {
            mAsyncInflater.inflate(processLayoutId(it), binding?.viewPager) { view, _, _ -> onInflateFinished(it, view) }
        }
    }

    /**
     * Runs once per view creation, then again on every pull. Each pull fetches data, broadcasts
     * QuoteRefreshEvent, and passes true to the header to mark the refresh as manual.
     */
    private fun initSrl() {
        viewModel.fetchData()
        SingleManager.getRxBus().post(QuoteRefreshEvent())
        binding?.refreshLayout?.setOnRefreshListener {
            viewModel.fetchData()
            SingleManager.getRxBus().post(QuoteRefreshEvent())

            // 手动刷新时更新刷新头状态
            viewModel.quoteSourceLiveData.value?.let { source ->
                (binding?.refreshLayout?.refreshHeader as? YxQuoteRefreshHeader)?.onQuoteInfo(source.data as QuoteInfo?, true)
            }
        }

        viewModel.refreshEnabledLiveData.observe(viewLifecycleOwner) {
            binding?.refreshLayout?.setEnableRefresh(it)
        }
    }

    private fun initTabLayout() {
        binding?.tabLayout?.setupWithViewPager(binding?.viewPager)
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the same view model and its stock survive a configuration
        // change.
        viewModel = ViewModelProvider(this)[StockDetailViewModel::class.java]
        index = arguments?.getInt(KEY_INDEX) ?: 0
        val stock = Stock.newStock(
            arguments?.getString(KEY_MARKET),
            arguments?.getString(KEY_CODE)
        ) ?: Stock.newStock("hk", "00700")
        // The stock id keys the temporary storage lookup, so the fallback stock reads the
        // fallback's entry.
        viewModel.stock = stock!!
        viewModel.tempStock = StockTempStorage.getTemp(stock.id)
        viewModel.refreshQuoteLevel()
    }

    private fun initViewPager() {
        binding?.viewPager?.setSwipeBackEnabled(true)
        binding?.viewPager?.addOnPageChangeListener(this)
        binding?.viewPager?.setScroll(true)
        // Only logs child fragment lifecycle events; false restricts the callbacks to direct
        // children, not nested fragments.
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                super.onFragmentCreated(fm, f, savedInstanceState)
                YXLog.d(TAG, "onFragmentCreated=$f")
            }

            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentDestroyed(fm, f)
                YXLog.d(TAG, "onFragmentDestroyed=$f")
            }

            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                YXLog.d(TAG, "onFragmentResumed=$f")
            }

            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState)
                YXLog.d(TAG, "onFragmentViewCreated=$f")
            }

            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentViewDestroyed(fm, f)
                YXLog.d(TAG, "onFragmentViewDestroyed=$f")
            }
        }, false)
    }

    fun getQuoteInfo(): QuoteInfo? {
        // Returns null when called before onCreate has set the view model.
        return if (::viewModel.isInitialized) viewModel.getQuoteInfoLiveData().value else null
    }

    private fun updateBottomView(pageModel: StockPageModel) {
        (mActivity as? StockDetailActivity)?.setBottomViewVisibility(pageModel.showBottomView)
    }

    /**
     * 设置入口视图的可见性
     */
    private fun setTabsVisibility(visibility: Int) {
        binding?.quoteHeader?.visibility = visibility
        binding?.quoteFooter?.visibility = visibility
    }

    /**
     * 异步layout回调处理
     */
    private fun onInflateFinished(type: Int, view: View) {
        YXLog.d(TAG, "onInflateFinished;type=$type")
        // 回调时需要再次判断Fragment状态
        if (isAdded && !isDetached && !isStateSaved && !isRemoving) {
            viewCache.viewCacheMap[type] = view
            tabAdapter.fragments.find { it.type == type }.also {
                it?.isInflated = true
            }
            if (binding?.viewPager?.adapter == null) {
                binding?.viewPager?.adapter = tabAdapter
                arguments?.getInt(KEY_TARGET_TAB_INDEX, -1)?.apply {
                    if (this != -1) {
                        binding?.viewPager?.currentItem = this
                    }
                }
            } else {
                tabAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun processLayoutId(type: Int): Int {
        // Unlisted types fall back to the news layout; 801 and 802 share the quote layout.
        return when (type) {
            StockPageModel.TAB_ANALYZE -> R.layout.fragment_stock_analyze
            StockPageModel.TAB_FINANCE -> R.layout.fragment_stock_finance
            StockPageModel.TAB_QUOTE -> R.layout.fragment_stock_quote
            1100 -> R.layout.fragment_stock_rank_list
            801, 802 -> R.layout.fragment_stock_quote
            StockPageModel.TAB_NEWS -> R.layout.fragment_stock_news
            StockPageModel.TAB_NOTICE -> R.layout.fragment_stock_notice
            StockPageModel.TAB_INLINE_PROFILE -> R.layout.fragment_inline_profile
            StockPageModel.TAB_A_PROFILE -> R.layout.fragment_astock_profile
            StockPageModel.TAB_PROFILE -> R.layout.fragment_stock_profile
            StockPageModel.TAB_WARRANT_PROFILE -> R.layout.fragment_warrant_profile
            504 -> R.layout.fragment_warrant
            503 -> R.layout.fragment_etf_profile
            StockPageModel.TAB_CONSTITUENT, StockPageModel.TAB_PLATE_CONSTITUENT -> R.layout.fragment_constituent_stock
            StockPageModel.TAB_OPTION_CHAIN -> R.layout.fagment_option_chain_container
            StockPageModel.TAB_OPTION_ANALYZE -> R.layout.fragment_option_analyze
            else -> R.layout.fragment_stock_news
        }
    }

    fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {
        // Publishes the raw scroll state through the view model so other observers can react to
        // pager drags.
        viewModel.viewPagerState.value = state
    }

    override fun onPageSelected(position: Int) {
        // The bottom bar is hidden only when the option chain tab sits at position 1. The header
        // and footer are shown only for an HK stock on the quote tab or the 801 tab. For example,
        // a US stock on the quote tab gets GONE.
        if (tabAdapter.fragments[position].type == StockPageModel.TAB_OPTION_CHAIN &&
            position == 1
        ) {
            (mActivity as StockDetailActivity).setBottomViewVisibility(false)
        } else {
            (mActivity as StockDetailActivity).setBottomViewVisibility(true)
        }
        if (tabAdapter.fragments[position].type == StockPageModel.TAB_QUOTE ||
            tabAdapter.fragments[position].type == 801
        ) {
            if (viewModel.stock.isHKStock) {
                setTabsVisibility(View.VISIBLE)
                return
            }
        }
        setTabsVisibility(View.GONE)
    }

    override fun onPause() {
        super.onPause()
        // Disposes the view model's work while paused. onResume refetches only when the quote
        // tab's layout is already cached.
        viewModel.dispose()
    }

    override fun onResume() {
        super.onResume()
        if (viewCache.viewCacheMap.containsKey(StockPageModel.TAB_QUOTE)) {
            viewModel.fetchData()
            viewModel.refreshQuoteData()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_INDEX, index)
        super.onSaveInstanceState(outState)
    }

    fun getViewModelOrNull(): StockDetailViewModel? {
        return if (::viewModel.isInitialized) viewModel else null
    }

    /**
     * 当前tab是否是第一个
     */
    fun isFirstTabSelected(): Boolean {
        // Also false when the binding is null, since null never equals 0.
        return binding?.viewPager?.currentItem == 0
    }

    /**
     * 获取灰度股票的tab索引
     */
    fun getGreyTabIndex(): Int {
        // Defaults to 1. When the all-grey flag is off and isSupportFutuGrey is set, the result is
        // 2. When the all-grey flag is on, the quote container fragment is asked only if an
        // adapter is attached and the first tab is inflated; otherwise, or if it yields null, the
        // result is 1.
        return if (viewModel.stock.isGrey_flag) {
            if (viewModel.stock.isSupportAllGrey) {
                binding?.viewPager?.adapter?.let {
                    if (CollectionUtils.firstOrNull(tabAdapter.fragments)?.isInflated == true) {
                        val currentPosition = binding?.viewPager?.id ?: -1
                        return tabAdapter.findQuoteContainerFragment(currentPosition)?.greyTabIndex() ?: 1
                    }
                }

                1
            } else {
                if (viewModel.stock.isSupportFutuGrey) {
                    return 2
                }

                1
            }
        } else {
            1
        }
    }
}
