/*
 * Hosts a stock quote screen that shows one StockDetailFragment at a time for a list of stocks
 * built from the launch extras, and lets the title bar step through that list with wrap-around.
 * onCreate parses the extras before super.onCreate; after that, each toggleStock call replaces the
 * fragment. A fragment lifecycle callback then hands the resumed fragment's view model to the
 * title and bottom bars. Rx bus events only set pending state, which onResume applies. A device
 * orientation listener opens the landscape screen when the first tab is selected and the checks
 * pass, and the notice and bottom bars sit in ViewStubs that are inflated on demand.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewStub

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.fentalor.stock.R
import com.fentalor.stock.cryptos.CryptoDetailActivity
import com.fentalor.stock.databinding.ActivityStockQuoteBinding
import com.fentalor.stock.model.storage.sharedpreferences.StockTempStorage
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity
import com.fentalor.stock.module.quote.stockquote.model.TimeShareModel
import com.fentalor.stock.module.quote.stockquote.views.TimeShareView
import com.fentalor.stock.module.quote.view.stockdetail.StockBottomView
import com.fentalor.stock.module.quote.view.stockdetail.StockTitleView
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.NotificationBar
import com.fentalor.stock.views.keyboard.Keyboard
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.secu.SecuID

import com.trello.rxlifecycle4.android.ActivityEvent as LifecycleEvent

import app.ui.event.CodeName
import event.FinishEvent
import event.QuoteRefreshEvent

import app.lorrerel.QuoteTextHelper
import app.lorrerel.ViewCache

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.Stack

/**
 * 股票详情Activity
 */
class StockDetailActivity : BaseBindActivity<ActivityStockQuoteBinding>(), INetStateable {
    /**
     * Set only by the bottom ViewStub's inflate listener, so it stays null until that stub is
     * shown.
     */
    private var bottomView: StockBottomView? = null
    private lateinit var bottomBarViewStub: ViewStub
    /**
     * Set by the notice stub's inflate listener; calls made through it before inflation do
     * nothing.
     */
    private var marqueeBar: NotificationBar? = null
    private lateinit var noticeViewStub: ViewStub

    /**
     * Stocks parsed from the intent, in launch order; currentIndex always points into this list
     * after initViewModel and toggleStock.
     */
    private val stockList = ArrayList<Stock>()
    private var currentIndex = 0
    /**
     * Latest resumed StockDetailFragment and its view model, filled in by the callback registered
     * in initFragments rather than by toggleStock.
     */
    private var fragment: StockDetailFragment? = null
    private var viewModel: StockDetailViewModel? = null
    /**
     * Set by a QuoteRefreshEvent for a US option stock and consumed in onResume, which rebuilds
     * the current fragment once.
     */
    private var pendingRefresh = false
    /**
     * Last CodeName event from the bus, held until onResume: its code is read as a list position
     * and its name as a stock id.
     */
    private var pendingEvent: CodeName? = null
    private lateinit var orientationListener: OrientationEventListener
    val bindingPool: ViewCache =
        ViewCache(Stack())

    /**
     * 分时
     */
    private val mTimeShareModel by lazy {
        // Scoped to this activity through ViewModelProvider(this), so the time-share data survives
        // configuration changes.
        ViewModelProvider(this).get(TimeShareModel::class.java)
    }

    companion object {
        @JvmField val launcher = StockDetailLauncher

        @JvmStatic
        fun startActivity(context: Context, marketCode: String, stockcode: String) {
            // Crypto markets are routed to CryptoDetailActivity, and no intent for this screen is
            // built.
            if (StockUtils.isCryptosMarket(marketCode)) {
                CryptoDetailActivity.startActivity(context, marketCode, stockcode)
                return
            }
            val intent = Intent(context, StockDetailActivity::class.java)
            // NEW_TASK lets callers pass a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // These extra keys are the ones initViewModel reads for the single-stock form.
            intent.putExtra("KEY_MARKET", marketCode)
            intent.putExtra("KEY_CODE", stockcode)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(context: Context, datas: ArrayList<String>, index: Int) {
            val intent = Intent(context, StockDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // List form: initViewModel prefers key_stocks over KEY_MARKET/KEY_CODE whenever it is
            // present.
            intent.putStringArrayListExtra("key_stocks", datas)
            intent.putExtra("key_position", index)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(context: Context, secuID: SecuID?) {
            // A null SecuID launches nothing.
            if (secuID != null) {
                startActivity(context, secuID.market, secuID.code)
            }
        }

        /**
         * Lives in the companion object, so it is shared by every instance in the process; it
         * defaults to true and is cleared when a type-1 notice is closed.
         */
        private var permissionGranted = true
        fun isPermissionGranted(): Boolean {
            return permissionGranted
        }

        fun setPermissionGranted(permissionGranted: Boolean) {
            Companion.permissionGranted = permissionGranted
        }
    }

    private val noticeBarListener: NotificationBar.MarqueeListener<NotificationBar.MarqueeItem?> =
        object : NotificationBar.MarqueeListener<NotificationBar.MarqueeItem?> {
            override fun onClick(item: NotificationBar.MarqueeItem?, code: Int) {
                if (item == null) {
                    return
                }
                // Only type 3 reacts to a click: it reloads user info with guide=true, then
                // rebuilds the current stock.
                when (item.type) {
                    3 -> {
                        refreshQuotePermission(true)
                    }
                }
            }

            override fun onClose(item: NotificationBar.MarqueeItem?, code: Int) {
                if (item == null) {
                    return
                }
                // Type 1 clears the process-wide permission flag; type 2 drops the view model's
                // temp stock from StockTempStorage; other types are ignored.
                when (item.type) {
                    1 -> setPermissionGranted(false)
                    2 -> {
                        val stock = viewModel?.tempStock
                        if (stock != null) {
                            StockTempStorage.remove(stock.stockId)
                        }
                    }
                }
            }
        }

    private fun refreshStockAfterPermission(any: Any?) {
        // Rebuilds the fragment for the same index without the last-stock toast, and closes any
        // time-share view.
        toggleStock(currentIndex, false, true)
    }

    private val mTimeShareView by lazy {
        TimeShareView(this).apply {
            setDismissCallback {
                // Closing the view posts null to dismissData so that observers of the model can
                // react.
                mTimeShareModel.dismissData.postValue(null)
            }
            setDateCheckCallback { _ ->
                mTimeShareModel.selectedIndex.value = index
            }
        }
    }

    fun refreshQuotePermission(guide: Boolean) {
        // The load is bound to this activity's lifecycle; once it completes, the current stock is
        // rebuilt so the fragment re-reads its permissions.
        UserUtil.loadUserInfoAggregation(this, guide, bindToLifecycle<Any>()) {
            refreshStockAfterPermission(it)
        }
    }

    override fun initBaseView() {
        super.initBaseView()
        // With no parsed stocks nothing is set up; onCreate has already finished the activity in
        // that case.
        if (stockList.isEmpty()) {
            return
        }
        mViewBinding.stockTitle.attachStock(stockList.getOrNull(currentIndex))
        // Switching is wired only for two or more stocks. toggleStock wraps the index: with 3
        // stocks, next from index 2 gives 3 % 3 = 0, and previous from 0 gives -1, which maps to
        // 2.
        if (stockList.size > 1) {
            mViewBinding.stockTitle.toggleConsumer =
                { next: Boolean ->
                    currentIndex += if (next) 1 else -1
                    toggleStock(currentIndex)
                }
        }
        initNoticeView()
        initBottomView()
        initFragments()
    }

    override fun hideKeyboard(keyBoardView: View) {
        Keyboard.close()
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    private fun initBottomView() {
        bottomBarViewStub = mViewBinding.root.findViewById(R.id.bar_bottom_view_stub)
        // Runs once, when the stub is first made visible. A view model that is null at that moment
        // leaves greyMarketData unobserved; the fragment-resume callback only refreshes the view
        // model later.
        bottomBarViewStub.setOnInflateListener { _: ViewStub?, v: View? ->
            bottomView = v as StockBottomView
            bottomView?.updateViewModel(viewModel, fragment?.getGreyTabIndex())
            bottomView?.apply {
                viewModel?.let { vm ->
                    vm.greyMarketData?.observe(this@StockDetailActivity, this.greyMarketLiveData)
                }
            }
        }
    }

    private fun initFragments() {
        // Registered before the first toggleStock so that the first fragment's resume is caught;
        // false limits it to direct children of supportFragmentManager.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                if (f is StockDetailFragment) {
                    YXLog.d(TAG, "onStockDetailFragmentResumed=" + f.getViewModelOrNull()?.getStock())
                    // The fragment and view model fields change here, after the new fragment
                    // resumes, not at the moment toggleStock replaces it.
                    fragment = f
                    viewModel = f.getViewModelOrNull()
                    bottomView?.updateViewModel(viewModel, fragment?.getGreyTabIndex())
                    mViewBinding.stockTitle.updateViewModel(viewModel)
                }
            }
        }, false)
        toggleStock(currentIndex, false, false)
    }

    private fun initNoticeView() {
        noticeViewStub = mViewBinding.root.findViewById(R.id.stock_notice_view_stub)
        // Making the stub visible inflates it, and this listener then stores the bar and attaches
        // the click and close listener.
        noticeViewStub.setOnInflateListener { _: ViewStub?, v: View? ->
            marqueeBar = v as NotificationBar?
            marqueeBar?.setOnMarqueeListener(noticeBarListener)
        }
    }

    private fun initViewModel(): Boolean {
        // Returns false when no usable stock can be built, and onCreate then finishes the
        // activity.
        val stockList = getIntent().getStringArrayListExtra("key_stocks")
        return if (stockList != null) {
            currentIndex = getIntent().getIntExtra("key_position", 0)
            this.stockList.clear()
            for (stockId in stockList) {
                // Ids that Stock.newStock cannot parse are skipped, so key_position is applied to
                // the filtered list.
                val newStock: Stock? = Stock.newStock(stockId)
                if (newStock != null) {
                    this.stockList.add(newStock)
                }
            }
            if (this.stockList.isEmpty()) {
                return false
            }
            true
        } else {
            val stock: Stock? =
                Stock.newStock(getIntent()?.getStringExtra("KEY_MARKET"), getIntent()?.getStringExtra("KEY_CODE"))
            if (stock == null) {
                return false
            }
            this.stockList.clear()
            this.stockList.add(stock)
            true
        }.also {
            // Clamps an out-of-range position: key_position 5 with 3 stocks becomes 0. The early
            // returns of false skip this step.
            if (currentIndex < 0 || currentIndex >= this.stockList.size) {
                currentIndex = 0
            }
        }
    }

    // Posted and removed as the same instance so onPause really cancels it
    private var refreshAction = Runnable {
        orientationListener.enable()
    }

    private fun launchLandscapeActivity() {
        // Turned off so that no second landscape launch fires; the refreshAction posted in
        // onResume turns it back on 200 ms later.
        orientationListener.disable()
        YXLog.d(TAG, "autoRotate:" + "跳转横屏")
        val datas: MutableList<String> = ArrayList(stockList.size)
        for (stock in stockList) {
            datas.add(stock.id)
        }
        StockQuoteLandActivity.startActivity(this, datas as ArrayList<String>, currentIndex, false)
    }

    private val orientationCallback: (Int, Boolean) -> Unit =
        consumer@{ orientation: Int, _: Boolean ->
            val fragment = fragment ?: return@consumer
            // Reacts only to landscape readings while the fragment's first tab is selected; the
            // second argument (the portrait-to-landscape flag) is ignored.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE || !fragment.isFirstTabSelected()) {
                return@consumer
            }
            checkAndSwitchLandscape()
        }

    /**
     * Returns false when no fragment is present, when the first tab is not selected, or for a
     * grey-flagged quote in its night session; otherwise it returns true, even if auto-rotate is
     * off and nothing launches.
     */
    private fun checkAndSwitchLandscape(): Boolean {
        val fragment = fragment ?: return false
        if (!fragment.isFirstTabSelected()) {
            return false
        }
        val quoteInfo = fragment.getQuoteInfo()
        if (QuoteTextHelper.isGreyFlag(quoteInfo) &&
            QuoteTextHelper.isNightSession(quoteInfo)
        ) {
            return false
        }
        var autoRotateOn: Boolean = false
        try {
            // Reads the system auto-rotate setting, where 1 means on.
            autoRotateOn = (
                Settings.System.getInt(
                    contentResolver, Settings.System.ACCELEROMETER_ROTATION,
                ) == 1
                )
        } catch (e: Settings.SettingNotFoundException) {
            // If the setting does not exist, the landscape screen opens anyway.
            YXLog.e(TAG, e)
            launchLandscapeActivity()
            return true
        } catch (e: Throwable) {
            // Any other failure still opens the landscape screen before the error is rethrown.
            launchLandscapeActivity()
            throw e
        }
        if (autoRotateOn) {
            launchLandscapeActivity() // 切换横屏
        }
        return true
    }

    /**
     * Last orientation class seen by the listener, used to spot a portrait-to-landscape
     * transition.
     */
    private var lastOrientation = Configuration.ORIENTATION_PORTRAIT
    override fun onDestroy() {
        super.onDestroy()
        bottomView?.release()
        mViewBinding.stockTitle.release()
        // Removes the greyMarketData observers that initBottomView registered with this activity
        // as owner.
        viewModel?.greyMarketData?.removeObservers(this)
    }

    override fun onNetStateChanged(isActive: Boolean) {
        if (isActive) {
            marqueeBar?.dismissNetNotification()
        } else {
            // Making the stub visible inflates it on first use, so marqueeBar is set before
            // showNetNotification is called.
            noticeViewStub.visibility = View.VISIBLE
            marqueeBar?.showNetNotification()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels the delayed re-enable so that the listener stays off while the activity is
        // paused.
        mViewBinding.root.findViewById<View>(R.id.stock_fragment_container)
            .removeCallbacks(refreshAction)
        orientationListener.disable()
    }

    override fun onResume() {
        super.onResume()
        mViewBinding.root.findViewById<View>(R.id.stock_fragment_container)
            .postDelayed(refreshAction, 200L)
        if (pendingEvent != null) {
            val position = pendingEvent!!.code
            // The pending switch runs only when the event's name equals the current stock's id and
            // its code differs from currentIndex; the event is cleared either way.
            if (currentIndex != position && TextUtils.equals(
                    pendingEvent!!.name,
                    stockList[currentIndex].id,
                )
            ) {
                toggleStock(position, false)
            }
            pendingEvent = null
        }
        if (pendingRefresh) {
            pendingRefresh = false
            toggleStock(currentIndex, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Restored in onCreate, where it replaces the position taken from the intent.
        outState.putInt("KEY_INDEX", currentIndex)
        super.onSaveInstanceState(outState)
        YXLog.d(TAG, "onSaveInstanceState:outState=$outState")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        YXLog.d(TAG, "onRestoreInstanceState:savedInstanceState=$savedInstanceState")
    }

    fun setBottomViewVisibility(visible: Boolean) {
        // The first VISIBLE inflates the bottom stub; after that the stub forwards visibility to
        // the inflated view.
        bottomBarViewStub.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setNoticeData(data: List<*>?) {
        // Null or empty data hides the marquee; items that are not MarqueeItem are dropped before
        // display.
        if (data == null || data.isEmpty()) {
            marqueeBar?.dismissMarqueeNotification()
        } else {
            noticeViewStub.visibility = View.VISIBLE
            marqueeBar?.setMarqueeDataList(data.filterIsInstance<NotificationBar.MarqueeItem>())
            marqueeBar?.showMarqueeNotification()
        }
    }

    /**
     * Uses the same keys as the list launcher, so the bundle can relaunch the same list at the
     * same position; key_grey_type falls back to 1 when no fragment has resumed yet.
     */
    fun getIntentExtras(): Bundle {
        val data = Bundle()
        val datas = ArrayList<String>()
        for (stock in stockList.mapNotNull { it.id } ) {
            datas.add(stock)
        }
        data.putStringArrayList("key_stocks", datas)
        data.putInt("key_position", currentIndex)
        data.putInt("key_grey_type", fragment?.getGreyTabIndex() ?: 1)
        return data
    }

    private fun toggleStock(index: Int, showMessage: Boolean = true, dismissTimeShare: Boolean = true) {
        var index = index
        // Negative indexes wrap to the last stock and larger ones wrap by modulo: with 4 stocks,
        // -1 gives 3 and 4 gives 0.
        index = if (index < 0) stockList.size - 1 else index % stockList.size
        if (index < 0 || index >= stockList.size) {
            return
        }
        if (dismissTimeShare) {
            dismissTimeSharing()
        }
        currentIndex = index
        val stock: SecuID = stockList[index]
        // A fresh fragment is built for every switch; it gets the stock, its index, the intent's
        // target tab (-1 when absent) and option_param.
        val fragment = StockDetailFragment()
        val bundle = Bundle()
        bundle.putString("KEY_MARKET", stock.market)
        bundle.putString("KEY_CODE", stock.code)
        bundle.putInt("KEY_INDEX", index)
        bundle.putInt("KEY_TARGET_TAB_INDEX", getIntent().getIntExtra("KEY_TARGET_TAB_INDEX", -1))
        bundle.putBundle("option_param", getIntent().getBundleExtra("option_param"))
        fragment.initialization(bundle)
        supportFragmentManager.beginTransaction()
            .replace(R.id.stock_fragment_container, fragment).commitNowAllowingStateLoss()
        mViewBinding.stockTitle.flipperRestore()
        // The toast appears only when the last of two or more stocks is reached with showMessage
        // set; index 0 never shows it.
        if (showMessage && index > 0 && index == stockList.size - 1) {
            Tip.showToastRes(R.string.switched_last_stock)
        }
    }

    override fun onBackPressed() {
        // Back is swallowed while the fragment reports swipe as enabled.
        if (fragment?.isSwipeEnabled() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val controller = ViewCompat.getWindowInsetsController(mRootContentView)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                YXLog.v(TAG, "onConfigurationChanged Portrait")
                // In portrait, below API 35, the root view is padded by the status bar height;
                // landscape removes the padding and hides the status bars.
                if (Build.VERSION.SDK_INT < 35) {
                    mRootContentView.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0)
                }
                controller?.show(WindowInsetsCompat.Type.statusBars())
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                YXLog.v(TAG, "onConfigurationChanged Landscape")
                mRootContentView.setPadding(0, 0, 0, 0)
                controller?.hide(WindowInsetsCompat.Type.statusBars())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!initViewModel()) {
            finish()
            // Even on the failure path super.onCreate must run, because Android throws if an
            // activity's onCreate skips it.
            super.onCreate(savedInstanceState)
            return
        }
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("KEY_INDEX", 0)
        }
        super.onCreate(savedInstanceState)
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Angles from 46 to 135 and from 226 to 315 count as landscape; every other angle,
                // including 0 to 45, counts as portrait.
                val type = if (orientation > 45 && orientation <= 135 || orientation > 225 && orientation <= 315) {
                    Configuration.ORIENTATION_LANDSCAPE
                } else {
                    Configuration.ORIENTATION_PORTRAIT
                }
                val mid = orientation % 90
                // Requires the angle to be within 15 degrees of a multiple of 90: 85 gives mid 85,
                // and 100 gives mid 10, so both rotate, while 60 gives mid 60 and only passes as
                // the first landscape reading after portrait.
                val shouldRotate = type == Configuration.ORIENTATION_LANDSCAPE && (mid < 15 || mid > 75)
                /*竖屏转横屏*/
                val shouldSwipe = (lastOrientation == Configuration.ORIENTATION_PORTRAIT && type == Configuration.ORIENTATION_LANDSCAPE)
                if (shouldRotate || shouldSwipe) {
                    YXLog.d(TAG, "竖屏切横屏:orientation=$orientation")
                    orientationCallback(type, shouldSwipe)
                }
                lastOrientation = type
            }
        }
        SingleManager.getRxBus().toAutoLifecycleObservable(this@StockDetailActivity, QuoteRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<QuoteRefreshEvent>() {
                override fun onNext(t: QuoteRefreshEvent) {
                    super.onNext(t)
                    // Only US option stocks need a refresh, and it is deferred until onResume.
                    if (stockList[currentIndex].isUSStockOpt()) {
                        pendingRefresh = true
                    }
                }
            } )
        // Subscribed until DESTROY, and finishes only for FinishEvents that name this activity
        // class.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, FinishEvent::class.java, LifecycleEvent.DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .filter(ActivityClassPredicate)
            .subscribe { finish() }
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, CodeName::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<CodeName>() {
                override fun onNext(event: CodeName) {
                    super.onNext(event)
                    pendingEvent = event
                }
            } )
        mTimeShareModel.timeShareData.observe(this) {
            mTimeShareView.apply {
                attachToActivity(this@StockDetailActivity)
                // Every emission attaches the time-share view to this activity and passes it the
                // new data.
                setDate(it!!)
            }
        }
    }

    fun dismissTimeSharing() {
        // This call creates the lazy time-share view the first time it runs, even when nothing is
        // shown.
        if (mTimeShareView.isShown) {
            mTimeShareView.dismiss()
        }
    }

    fun snapshot(): Bitmap? {
        val snapshotTools = SingleManager.getSnapshotTools()
        val top = snapshotTools.snapshot(mViewBinding.contentLayout)
        val bottom = snapshotTools.snapshot(bottomView)
        // With no bottom bitmap, only the content layout's bitmap is returned; otherwise the two
        // are stacked vertically, content first.
        if (bottom == null) {
            return top
        }
        return snapshotTools.concatBitmapVertical(top, bottom)
    }

    fun getStockTitle(): StockTitleView {
        return mViewBinding.stockTitle
    }
}
