/*
 * Shows the option chain of one underlying stock, passed as the "key_stock" extra, inside an
 * OptionChainContainerFragment, above which a header shows the stock's live quote. The stock goes
 * into the activity's OptionChainViewModel before the fragment is created. Every realtime update
 * is written both to optionRelatedQuote and to the header views. The quote stream starts in
 * onResume and ends at pause, so it is rebuilt each time the screen returns. onNewIntent swaps the
 * stock and the fragment only when a stock with a different id arrives.
 */
package com.fentalor.stock.module.option

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityOptionChainBinding
import com.fentalor.stock.module.option.fragment.OptionChainContainerFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import app.stockui.NameFormatUtil

import format.QuoteFormatter

import com.trello.rxlifecycle4.android.ActivityEvent as LifecycleEvent

import app.lorrerel.QuoteTextHelper

class OptionChainActivity : BaseBindActivity<ActivityOptionChainBinding>() {
    private val viewModel: OptionChainViewModel by lazy {
        ViewModelProvider(this).get(
            OptionChainViewModel::class.java
        )
    }
    /**
     * Holds the current quote subscription so disposeStream can end it before a new one starts.
     */
    private var disposable: Disposable? = null
    private var fromTrade = 0
    private var containerFragment: OptionChainContainerFragment? = null
    /**
     * The search bar geometry is measured on first use, which is the first touch down, and then
     * cached. Later layout changes to szo or zok are not picked up.
     */
    private val searchLeft: Int by lazy {
        UIUtil.getLocation(mViewBinding.szo).get(2)
    }
    private val searchTop: Int by lazy {
        UIUtil.getLocation(mViewBinding.szo).get(1)
    }
    private val searchHeight: Int by lazy {
        mViewBinding.szo.height
    }
    /**
     * This strip on the right, zok's width plus 12dp, is left out of the search region so taps
     * there reach zok's own click listener.
     */
    private val searchRightInset: Int by lazy {
        mViewBinding.zok.width + UIUtil.dip2px(12f)
    }

    // A touch down inside the search bar area opens the option search
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so a tap opens the search once. The event still goes to
        // super, so the view under the finger also receives it.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x
            val y = event.y
            val inX = x > searchLeft && x < UIUtil.getWindowScreenWidth(this) - searchRightInset
            val inY = y > searchTop && y < searchTop + searchHeight
            if (inX && inY) {
                OptionSearchActivity.selectedStock = null
                OptionSearchActivity.start(this, fromTrade)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_option_chain
    }

    override fun initBaseView() {
        super.initBaseView()

        // Without a stock there is nothing to show, so the activity closes before any views are
        // wired.
        val initStock = intent?.getParcelableExtra<Stock>("key_stock")
        if (initStock == null) {
            finish()
            return
        }
        fromTrade = intent?.getIntExtra("from_trade", 0) ?: 0
        viewModel.optionRelatedStock.value = initStock
        mViewBinding.zok.setOnClickListener {
            // selectedStock is reset before every search launch, both here and in
            // dispatchTouchEvent.
            OptionSearchActivity.selectedStock = null
            OptionSearchActivity.start(this, fromTrade)
        }
        mViewBinding.tex.setOnClickListener { checkLoginAndRefresh() }
        val fragment = OptionChainContainerFragment.newInstance(true, fromTrade)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view, fragment).commit()
        containerFragment = fragment
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        val stock = intent?.getParcelableExtra<Stock>("key_stock") ?: return
        val oldStock = viewModel.optionRelatedStock.value
        // fromTrade is updated even when the stock is unchanged. The next search launch uses the
        // new value, while an existing fragment keeps the value it was built with.
        fromTrade = intent.getIntExtra("from_trade", 0)
        // A stock with the same id keeps the current fragment and quote. A different stock first
        // clears optionRelatedQuote, so it holds no quote of the previous stock until the new
        // stream delivers one.
        if (oldStock?.id != stock.id) {
            viewModel.optionRelatedQuote.value = null
            viewModel.optionRelatedStock.value = stock
            val fragment = OptionChainContainerFragment.newInstance(true, fromTrade)
            // commitAllowingStateLoss lets the swap happen even after state has been saved, at the
            // cost of losing this transaction if the activity is later restored.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container_view,
                    fragment
                )
                .commitAllowingStateLoss()
            containerFragment = fragment
        }
    }

    override fun onResume() {
        super.onResume()
        mViewBinding.dwf.setOnClickListener { StockDetailActivity.startActivity(this, viewModel.optionRelatedStock.value) }
        mViewBinding.uae.setOnClickListener { StockDetailActivity.startActivity(this, viewModel.optionRelatedStock.value) }
        // Android calls onResume after onNewIntent, so a newly delivered stock gets its stream
        // here. The previous subscription already ended at pause.
        subscribeRealtime()
        updateExtendButton()
    }

    private fun subscribeRealtime() {
        val stock = viewModel.optionRelatedStock.value ?: return
        if (TextUtils.isEmpty(stock.id)) {
            return
        }
        // Ends the tracked subscription first, so repeated calls do not leave two streams updating
        // the header.
        disposeStream()

        val permissionLevel =
            SingleManager.getUserInfo().getQuotePermission(stock.market)
        // At level 2 or above, the stream is requested at level 3 for Hong Kong stocks and level 2
        // otherwise, using the global resend frequency as the delay.
        if (permissionLevel >= 2) {
            val stream: RealtimeStream = QuoteManager.buildRealtimeStream(
                stock, 1, if (stock.isHKStock) 3 else 2
            )
            subscribeStream(
                stream,
                GlobalSettingManager.get().quoteResendFreq
            )
        } else {
            // Lower permission levels are watched without a push subscription
            val stream: RealtimeStream = QuoteManager.buildRealtimeStream(
                stock, 1, permissionLevel
            )
            // Level 0 uses the delayed-quote frequency and level 1 a delay of 0. Any other level
            // below 2 builds a stream but never watches it.
            when (permissionLevel) {
                0 -> {
                    stream.setSubscribeEnable(false)
                    subscribeStream(
                        stream,
                        GlobalSettingManager.get().delayQuoteRealtimeFreq
                    )
                }
                1 -> {
                    stream.setSubscribeEnable(false)
                    subscribeStream(stream, 0)
                }
            }
        }

    }

    /**
     * The subscription ends on the PAUSE lifecycle event, which is why onResume subscribes again.
     * Results arrive on the main thread because onNext writes to views and LiveData values.
     */
    private fun subscribeStream(stream: RealtimeStream, delayMs: Int) {
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(stream, delayMs)
            .filter {
                // Errors are logged, and a network error toast is shown only when the device is
                // offline. Unsuccessful results are filtered out rather than ending the
                // subscription.
                if (it.error != null) {
                    YXLog.v(
                        TAG,
                        "receive RealtimeStream error:" + it.error
                    )
                    if (!NetUtil.isNetWorkConnected(this)) {
                        Tip.showErrorToast(getString(R.string.network_error))
                    }
                }
                it.isSuccessed
            }
            .compose(
                bindUntilEvent<RealtimeStream>(
                    LifecycleEvent.PAUSE
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<RealtimeStream?>() {
                override fun onNext(realtimeStream: RealtimeStream?) {
                    super.onNext(realtimeStream)
                    val quoteInfo = realtimeStream!!.singleInfo

                    // An update without quote data leaves both the header and the view model
                    // unchanged.
                    if (null == quoteInfo || null == quoteInfo.quote_data) {
                        return
                    }
                    mViewBinding.shm.visibility = if (quoteInfo.quote_level == 0) View.VISIBLE else View.GONE
                    //Update related quotes
                    viewModel.optionRelatedQuote.value = quoteInfo

                    // The helper's name is shown first, then replaced by the formatted stock name
                    // when the stock's name is not empty.
                    mViewBinding.dwf.text = QuoteTextHelper.getStockName(quoteInfo)
                    if (!TextUtils.isEmpty(quoteInfo.stock.name)) {
                        mViewBinding.dwf.text = NameFormatUtil.formatName(quoteInfo.stock.name, 16, true)
                    }
                    mViewBinding.uae.text = "(" + QuoteTextHelper.getStockCodeOrDefault(quoteInfo) + ")"
                    mViewBinding.zen.text = QuoteFormatter.formatNowPrice(quoteInfo)
                    mViewBinding.zen.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo))
                    mViewBinding.mb.text = QuoteFormatter.formatChangeSigned(quoteInfo)
                    mViewBinding.mb.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo))
                    mViewBinding.dsn.text = QuoteFormatter.formatRoc(quoteInfo)
                    mViewBinding.dsn.setTextColor(QuoteFormatter.getRocColor(quoteInfo))
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }
            })
    }

    private fun disposeStream() {
        // The field is cleared only after an actual dispose. An already disposed subscription
        // stays referenced until onSubscribe stores the next one.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            disposable = null
        }
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, stock: Stock, clearTop: Boolean = false, fromTrade: Int? = 0) {
            // Starts nothing when OptionSearchActivity's trade permission check fails.
            if (!OptionSearchActivity.checkTradePermission(context)) {
                return
            }
            val intent = Intent(context, OptionChainActivity::class.java)
            intent.putExtra("key_stock", stock)
            intent.putExtra("from_trade", fromTrade)
            if (clearTop) {
                // With both flags, an existing instance in the task comes to the front and
                // receives the intent through onNewIntent, instead of a new instance being
                // created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            context.startActivity(intent)
        }
    }

    private fun updateExtendButton() {
        // True when the bit with value 2 is set in extendStatus. The button shows only when this
        // holds and the US option permission is pending.
        val supported = (SingleManager.getUserInfo().extendStatus and 2) == 2
        mViewBinding.tex.visibility = if (QuoteTextHelper.isUsOptionPermissionPending() && supported) View.VISIBLE else View.GONE
    }

    private fun checkLoginAndRefresh() {
        // Once the user info has reloaded, the button state is recomputed and the fragment reloads
        // its option dates. The reload is bound to this activity's lifecycle.
        UserUtil.loadUserInfoAggregation(this, true, bindToLifecycle<Any>()) {
            updateExtendButton()
            containerFragment?.loadOptionDates()
        }
    }

}
