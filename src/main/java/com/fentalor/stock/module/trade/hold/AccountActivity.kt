/*
 * Shows one market's trading account screen, with assets loaded through AssetsModel, a grid of
 * operation items fed by HoldFunctionModel, and a pager of holding and order tabs. Tab titles
 * follow counts posted on the RxBus: a handler writes the new title into tabTitles and signals
 * mEmitter. That stream is throttled to 200 ms and redraws the tab strip zen on the main thread.
 * Pull-to-refresh, a network reconnect and AssetChangeEvent reload assets. Each onResume
 * re-requests the operation functions, the system config and the daily margin notice.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.event.AccountRuleSideInfo
import app.ui.event.AssetChangeEvent
import app.ui.event.HoldRecordEvent
import app.ui.event.TodayOrderEvent
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.search.SearchAllActivity
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.hold.model.AssetsModel
import com.fentalor.stock.module.trade.hold.model.AssetsStateModel
import com.fentalor.stock.module.trade.hold.model.HoldFunctionModel
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.user.MessageCenterActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.NotificationBar
import com.fentalor.stock.views.ScrollViewPager
import com.fentalor.stock.views.adapter.NoStorePageAdapter
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.bean.MessageStrategy
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch
import com.trello.rxlifecycle4.android.ActivityEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import theme.ThemeManager
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.fentalor.stock.databinding.ActivityAccountBinding
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class AccountActivity : BaseBindActivity<ActivityAccountBinding>(), OnRefreshListener, INetStateable {

    /**
     * When true, initBaseView collapses tcd and selects tabIndex after 200 ms; resetTabPosition
     * then sets it back to false.
     */
    private var stickyTop = false
    /**
     * Page to open, read from extra key_tab_index with 0 as the default; it is used only when
     * stickyTop is true.
     */
    private var tabIndex = 0
    /**
     * Stops the daily margin marquee from being added twice, since queryDailyMarginNotice runs on
     * every onResume.
     */
    private var dailyMarginNoticeAdded = false
    /**
     * Feeds the throttled tab redraw stream; it is assigned when that stream is subscribed in
     * initBaseView.
     */
    private lateinit var mEmitter: ObservableEmitter<Any>

    val maskText: String = "***"
    val emptyText: String = "--"

    /**
     * ViewModel scoped to this activity; the market is set on first access and again in
     * initBaseView.
     */
    val assetsModel: AssetsModel by lazy {
        ViewModelProvider(this).get(AssetsModel::class.java).apply {
            setMarket(market)
        }
    }

    val assetsStateModel: AssetsStateModel by lazy {
        ViewModelProvider(this).get(AssetsStateModel::class.java)
    }

    /**
     * Built directly rather than through ViewModelProvider; its sectionLive supplies the operation
     * grid items.
     */
    private val holdModel: HoldFunctionModel by lazy {
        HoldFunctionModel(this, market!!)
    }

    /**
     * Market code from extra market, falling back to hk when the extra is absent; it picks the
     * title, the tab set and the filter on every bus event.
     */
    val market: String by lazy {
        intent?.getStringExtra("market") ?: "hk" // 默认港股
    }

    /**
     * The array itself is fixed but its elements are rewritten by the RxBus handlers. Slots 0 and
     * 1 are always hold and today order, and condition and smart order are appended only when the
     * market supports them, so the size is 2 to 4.
     */
    private val tabTitles: Array<String> by lazy {
        val keyList = ArrayList<String>()
        var tabTitle = ResourceUtil.getString(R.string.hold)
        keyList.add(tabTitle)

        tabTitle = ResourceUtil.getString(R.string.today_order)
        keyList.add(tabTitle)


        //根据市场，决定是否展示条件单Tab
        if (SingleManager.getFeatureStrategy().isSupportConditionOrder(market)) {
            tabTitle = ResourceUtil.getString(R.string.condition_order)
            keyList.add(tabTitle)
        }
        //根据市场，决定是否展示智能单Tab
        if (SingleManager.getFeatureStrategy().isSupportSmartOrder(market)) {
            tabTitle = ResourceUtil.getString(R.string.title_smart_order)
            keyList.add(tabTitle)
        }

        keyList.toTypedArray()
    }

    /**
     * The fragment list is built once with the same two feature checks, in the same order, as
     * tabTitles, so page positions and titles line up. getItem hands back the held instance
     * instead of creating a new one.
     */
    private val mAdapter: NoStorePageAdapter by lazy {
        object : NoStorePageAdapter(supportFragmentManager) {
            private val fragments: ArrayList<Fragment> = arrayListOf<Fragment>().apply {
                add(HoldRecordFragment.newInstance(UIUtil.dip2px(49f), 0, market))
                add(TodayOrderContainerFragment.newInstance(market))
                if (SingleManager.getFeatureStrategy().isSupportConditionOrder(market)) {
                    add(ConditionOrderFragment.newInstance(market))
                }
                if (SingleManager.getFeatureStrategy().isSupportSmartOrder(market)) {
                    add(SmartOrderFragment.newInstance(market))
                }
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }
        }
    }

    /**
     * OpItemAdapterFactory creates an adapter that binds OperationItem data to layout_op_item.
     */
    private val opAdapter: SlimAdapter by lazy(OpItemAdapterFactory)

    override fun getLayoutId(): Int  = R.layout.activity_account

    /**
     * The status bar is made transparent, so its height is added to the top padding of szo; for
     * example, a 24 px status bar and 8 px padding give a 32 px top.
     */
    override fun initBaseView() {
        super.initBaseView()
        val statusHeight: Int = UIUtil.getStatusBarHeight(this)
        UIUtil.setStatusBarColor(this, android.R.color.transparent)
        val marginTop: Int = mViewBinding.szo.getPaddingTop() + statusHeight
        val paddingLeft: Int = mViewBinding.szo.getPaddingStart()
        val paddingRight: Int = mViewBinding.szo.getPaddingEnd()
        val paddingBottom: Int = mViewBinding.szo.getPaddingBottom()
        mViewBinding.szo.setPadding(paddingLeft, marginTop, paddingRight, paddingBottom)
        mViewBinding.mac.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtil.sp2px(16f).toFloat())
        mViewBinding.mac.setRightImg(R.drawable.icon_message)
        mViewBinding.mac.setRightLeftImg(R.drawable.ic_search)

        //刷新持仓列表
        SingleManager.getRxBus().toAutoLifecycleObservable(this, HoldRecordEvent::class.java, ActivityEvent.DESTROY).filter {
            it.market.equals(market, true)
        }.subscribe({
            val holdItem = if (it.count == 0) {
                ResourceUtil.getString(R.string.hold)
            }else{
                ResourceUtil.formatStringFromTop(R.string.hold_amount,it.count)
            }

            if (tabTitles[0] != holdItem) {
                tabTitles[0] = holdItem
                mEmitter.onNext(this)
            }
        },{it.printStackTrace()})

        //刷新当日订单
        SingleManager.getRxBus().toAutoLifecycleObservable(this, TodayOrderEvent::class.java, ActivityEvent.DESTROY).filter {
            it.market.equals(market, true)
        }.subscribe({
            val orderItem = if (it.totalCount == 0) {
                ResourceUtil.getString(R.string.today_order)
            }else{
                ResourceUtil.formatStringFromTop(R.string.today_order_amount,it.pendingCount,it.totalCount)
            }

            if (tabTitles[1] != orderItem) {
                tabTitles[1] = orderItem
                mEmitter.onNext(this)
            }
        },{it.printStackTrace()})

        //刷新条件单
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AccountRuleSideInfo::class.java, ActivityEvent.DESTROY).filter {
            it.market.equals(market, true)
        }.subscribe({
            val holdItem =  if (it.count == 0) {
                ResourceUtil.getString(R.string.condition_order)
            }else{
                ResourceUtil.formatStringFromTop(R.string.condition_order_amount,it.count)
            }

            if (tabTitles[2] != holdItem) {
                tabTitles[2] = holdItem
                mEmitter.onNext(this)
            }
        },{it.printStackTrace()})

        // Any asset change reloads assets on the main thread; the subscription is bound to the
        // activity lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this,AssetChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<AssetChangeEvent>() {
                override fun onNext(event: AssetChangeEvent) {
                    super.onNext(event)
                    assetsModel.loadAssets()
                }

            })
        assetsModel.setMarket(market)

        // throttleLast passes only the newest signal of each 200 ms window, so several title
        // updates arriving together cause a single notifyDataSetChanged on zen. The stream ends on
        // DESTROY.
        Observable.create<Any> { mEmitter = it }.compose(bindUntilEvent(ActivityEvent.DESTROY))
            .throttleLast(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mViewBinding.zen.notifyDataSetChanged() }
            ) { throwable -> YXLog.e(TAG, throwable) }
        stickyTop = intent.getBooleanExtra("is_sticky_top", false)
        tabIndex = intent.getIntExtra("key_tab_index", 0)
        
        if (stickyTop) {
            mViewBinding.tcd.postDelayed({
                resetTabPosition()
            }, 200)
        }

        mViewBinding.mac.setTitle(getAccountTitle())

        mViewBinding.mb.setOnRefreshListener(this)

        mViewBinding.sio.bind(this)

        mViewBinding.uae.adapter = mAdapter
        val viewPager: ScrollViewPager = mViewBinding.uae
        viewPager.setScroll(false)
        // There are at most four pages, so a limit of 3 keeps every page attached whichever tab is
        // shown.
        viewPager.offscreenPageLimit = 3
        mViewBinding.zen.setViewPager(mViewBinding.uae)
        // Both tab callbacks are no-ops.
        mViewBinding.zen.setOnTabSelectListener(EmptyTabSelectListener())

        initPagers()
        bindTitleActions()
        initOpGrid()

        // Ends the pull-to-refresh indicator on mb once loading turns false, whichever call
        // started the load.
        assetsModel.loadingLiveData.observe(this,{
            if (!it) {
                mViewBinding.mb.finishRefresh()
            }
        })
    }

    /**
     * Also attaches the operation grid adapter to shm.
     */
    private fun initPagers() {
        mViewBinding.uae.adapter = mAdapter
        mViewBinding.zen.setViewPager(mViewBinding.uae)

        mViewBinding.shm.adapter = opAdapter
    }

    /**
     * The grid starts with 5 columns; each sectionLive update replaces the items and recomputes
     * the column count.
     */
    private fun initOpGrid() {
        mViewBinding.shm.setPadding(0, UIUtil.dip2px(6f), 0, UIUtil.dip2px(6f))
        val layoutManager = GridLayoutManager(this, 5)
        mViewBinding.shm.layoutManager = layoutManager
        holdModel.sectionLive.observe(this,{
            opAdapter.updateData(it)
            layoutManager.spanCount = calcSpanCount()
        })
    }

    private fun bindTitleActions() {
        mViewBinding.mac.rightView.setOnClickListener {
            onMessageClick(it)
        }
        mViewBinding.mac.rightLeftView.setOnClickListener {
            onSearchClick(it)
        }
    }

    /**
     * Adds a one-line marquee only for HK daily margin accounts, and at most once per activity
     * instance. An empty data string adds nothing and leaves the flag false, so a later resume
     * tries again.
     */
    private fun queryDailyMarginNotice() {

        // 查询是否是港币日间融资融券账户
        if (!SingleManager.getUserInfo().currentIsHKDailyMarginAccount()) {
            return
        }
        TradeLoader.get().queryDailyMarginTradeTime()
            .compose(bindToLifecycle())
            .subscribe({
                val data = it.data
                if (data.length > 0 && !dailyMarginNoticeAdded) {
                    dailyMarginNoticeAdded = true
                    val marqueeItem: NotificationBar.MarqueeItem =
                        NotificationBar.MarqueeItem()
                    val strategy: MessageStrategy = MessageStrategy()
                    strategy.setClickClose(0)
                    strategy.setClickResult(0)
                    strategy.setMaxLine(1)
                    marqueeItem.setText(getString(R.string.daily_margin_alarm_tip_pattern, it.data))
                    marqueeItem.setType(4)
                    marqueeItem.setStrategy(strategy)
                    mViewBinding.mac.notificationBar.addMarqueeDataList(listOf(marqueeItem))
                    mViewBinding.mac.notificationBar.showMarqueeNotification()
                    mViewBinding.mac.notificationBar.notifyDataChanged()
                }
            }, { it.printStackTrace() })
    }

    private fun loadAccountData() {
        holdModel.refreshFunctions(true)
        holdModel.requestSystemConfig(true)
    }

    /**
     * Keeps the column count between 4 and 5: 3 items give max(4, 3) = 4, and 7 items give max(4,
     * min(5, 7)) = 5.
     */
    private fun calcSpanCount(): Int {
        val spanCount = minOf(5, opAdapter.getItemCount())
        return maxOf(4, spanCount)
    }

    /**
     * Any market code not listed falls back to hs_stock_account.
     */
    private fun getAccountTitle(): String {
        val title = when (market) {
            "hk" -> getString(R.string.hk_stock_account)
            "us" -> getString(R.string.us_stock_account)
            "cryptobn", "cryptohash", "cryptoosl" -> getString(R.string.virtual_asset)
            "usoption" -> getString(R.string.option_account_text)
            else -> getString(R.string.hs_stock_account)
        }
        return title
    }

    /**
     * 消息
     */
    private fun onMessageClick(view: View) {
        MessageCenterActivity.openMessageCenter(this)
    }

    /**
     * 搜索
     */
    private fun onSearchClick(view: View) {
        SearchAllActivity.start(this)
    }

    override fun onSkinChanged(isChangeSkin: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Below API 23 the status bar colour is set to fully transparent. The screenshot
        // protection flag is also added to the window before super.onCreate runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UIUtil.setStatusBarColor(this, 0x00000000)
        }
        if (FeatureSwitch.isEnabled(Feature.SETTING_SCREENSHOT_SECURITY)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reapplies light or dark status bar mode on every resume, then reloads the notice, the
        // functions and the system config.
        if (ThemeManager.instance().isLightTheme()) {
            UIUtil.lightMode(this)
        } else {
            UIUtil.darkMode(this)
        }
        queryDailyMarginNotice()
        loadAccountData()
    }

    /**
     * Starts true, so a refresh happens only after a real disconnect is followed by a reconnect.
     */
    private var isNetConnected = true

    override fun onNetStateChanged(isConnected: Boolean) {
        // For example, false then true calls onRefresh once, while true then true does nothing.
        if (isConnected && !isNetConnected) {
            onRefresh(mViewBinding.mb)
        }
        isNetConnected = isConnected
    }

    override fun isImmersiveStatusBar(): Boolean = false

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reloads assets and asks the order pages to refresh; the indicator stops through
        // loadingLiveData.
        assetsModel.loadAssets()
        refreshFragments()
    }

    private fun refreshFragments() {
        // Returns early when the pager holds no NoStorePageAdapter. Each page is checked against
        // the three order fragment types, and a page that matches none is skipped.
        val pagerAdapter = mViewBinding.uae.adapter as? NoStorePageAdapter ?: return
        val count = pagerAdapter.count
        for (i in 0 until count) {
            val todayFragment = pagerAdapter.getItem(i) as? TodayOrderContainerFragment
            todayFragment?.refreshData()

            val conditionFragment = pagerAdapter.getItem(i) as? ConditionOrderFragment
            conditionFragment?.refreshData()

            val smartFragment = pagerAdapter.getItem(i) as? SmartOrderFragment
            smartFragment?.refreshData()
        }
    }

    companion object {

        fun start(context: Context, market: String) {
            // Opens the screen for a market on its default tab, without collapsing.
            val intent = Intent(context, AccountActivity::class.java)
            intent.putExtra("market", market)
            context.startActivity(intent)
        }

        /**
         * @param market
         * @param tabIndex
         * @param stickyTop 折叠栏是否真折叠
         */
        fun startWithTab(
            context: Context,
            market: String,
            tabIndex: Int?,
            stickyTop: Boolean
        ) {
            // tabIndex takes effect only when stickyTop is true, because resetTabPosition is the
            // only place it is read.
            val intent = Intent(context, AccountActivity::class.java)
            intent.putExtra("market", market)
            intent.putExtra("key_tab_index", tabIndex)
            intent.putExtra("is_sticky_top", stickyTop)
            context.startActivity(intent)
        }
    }

    private fun resetTabPosition() {
        // Collapses tcd, selects the requested page and clears stickyTop.
        mViewBinding.tcd.setExpanded(false)
        mViewBinding.uae.currentItem = tabIndex
        stickyTop = false
    }

}
