/*
 * A pull-to-refresh header for quote screens that can swap its refresh status text for a countdown
 * to the market's next trading event. onQuoteInfo takes quotes and, when the grey flag, market or
 * status changes, asks TradeLoader for the trade time session. A successful reply with a real next
 * event starts startCountDown, which ticks every half second against server-adjusted time. When
 * the countdown reaches zero, it calls onQuoteInfo again with the stored quote to fetch the
 * following session. Both subscriptions live in shared fields and are disposed on detach.
 */
package com.fentalor.stock.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.fentalor.stock.R
import com.fentalor.stock.databinding.YxQuoteRefreshHeaderViewBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.TradeTimeSessionResp
import com.yx.basic.common.Global
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class YxQuoteRefreshHeader : YxRefreshHeader {
    private val tradeLoader: TradeLoader by lazy { TradeLoader.get() }
    /**
     * Set only in initViews, so it must not be read before the views are inflated.
     */
    lateinit var binding: YxQuoteRefreshHeaderViewBinding
    private var disposable: Disposable? = null
    var countDownDisposable: Disposable? = null
    /**
     * The last quote that triggered a session request; used for change detection and for the call
     * made when the countdown ends.
     */
    var beforeQuoteInfo: QuoteInfo? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {}
    constructor(context: Context, attributeSet: AttributeSet?, i: Int) : super(context, attributeSet, i) {}

    /**
     * Inflates the layout into this view and hands the lottie and status views to the fields
     * inherited from YxRefreshHeader.
     */
    override fun initViews(context: Context) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.yx_quote_refresh_header_view, this, true)
        binding = YxQuoteRefreshHeaderViewBinding.bind(inflate.findViewById(R.id.layout_root))
        mPullLottie = binding.pullLottie
        mRefreshingLottie = binding.refreshingLottie
        mRefreshingLottie.setRepeatCount(Int.MAX_VALUE)
        mRefreshStatusTv = binding.refreshStatusTv
    }

    /**
     * Stops both the pending session request and the ticking countdown, so neither touches the
     * binding after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        disposable?.dispose()
        countDownDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * A null quote falls back to the plain refresh status text.
     */
    fun onQuoteInfo(e: QuoteInfo?, isRealTime: Boolean = false) {
        if (e == null) {
            binding.refreshStatusTv.visibility = VISIBLE
            binding.quoteTimeTv.visibility = GONE
            return
        }
        val tradingStatus = e.quote_data.trading_status
        // Trading status 3 or 5 with grey flag 0 returns early and leaves the current views and
        // stored quote unchanged.
        if (arrayOf(3, 5).contains(tradingStatus) && e.stock.grey_flag == 0) {
            return
        }
        val grey = e.stock.grey_flag
        val market = e.market_status_info.market
        val status = e.market_status_info.status
        // Unchanged when grey flag, market and market status all match the previous quote
        val sameGreyFlag = beforeQuoteInfo?.stock?.grey_flag == grey
        val sameMarket = sameGreyFlag && beforeQuoteInfo?.market_status_info?.market == market
        val sameStatus = sameMarket && beforeQuoteInfo?.market_status_info?.status == status
        // A real-time call, made when the countdown ends, always re-queries; a normal call
        // re-queries only when one of the three values differs.
        if (isRealTime || !sameStatus) {
            // Real-time calls skip this reset because the countdown has already restored the
            // status text.
            if (!isRealTime) {
                binding.refreshStatusTv.visibility = VISIBLE
                binding.quoteTimeTv.visibility = GONE
            }
            disposable?.dispose()
            countDownDisposable?.dispose()
            // Stored before the request so that later comparisons and the zero-countdown callback
            // use this quote.
            beforeQuoteInfo = e
            if (disposable == null || disposable?.isDisposed == true) {
                if (countDownDisposable != null && countDownDisposable?.isDisposed != true) {
                    // no op
                } else {
                    // HS markets are sent to the server as "CN"; every other market goes through
                    // StockUtils.convertMarketToServer.
                    val target = if (StockUtils.isHSMarket(market)) "CN" else StockUtils.convertMarketToServer(market)
                    var marketStr = target
                    // On error, the request is resubscribed up to five times before the error
                    // handler shows the status text.
                    disposable = tradeLoader.getTradeTimeSession(grey, marketStr)
                        .retry(5)
                        .subscribe({ r ->
                            if (!r.isSuccess) {
                                binding.refreshStatusTv.visibility = VISIBLE
                                binding.quoteTimeTv.visibility = GONE
                                return@subscribe
                            }
                            val tradeTimeSessionResp = r.data as TradeTimeSessionResp
                            // A next event timestamp of -1 means there is nothing to count down
                            // to, so the status text stays.
                            if (tradeTimeSessionResp.nextEventTimestamp == -1L) {
                                binding.refreshStatusTv.visibility = VISIBLE
                                binding.quoteTimeTv.visibility = GONE
                                return@subscribe
                            }
                            binding.refreshStatusTv.visibility = GONE
                            binding.quoteTimeTv.visibility = VISIBLE
                            startCountDown(tradeTimeSessionResp)
                        }, {
                            binding.refreshStatusTv.visibility = VISIBLE
                            binding.quoteTimeTv.visibility = GONE
                        })
                }
            }
        }
    }

    /**
     * Counts down to the session's next event using the server's clock rather than the device's.
     */
    private fun startCountDown(tradeTimeSessionResp: TradeTimeSessionResp) {
        // Difference between the local clock and the server time
        val timeOffset = System.currentTimeMillis() - tradeTimeSessionResp.currentTime
        countDownDisposable?.dispose()
        // The first tick arrives after 500 ms, and then one every 500 ms, delivered on the main
        // thread.
        countDownDisposable = Observable.interval(COUNT_DOWN_PERIOD, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Example: local 10,000 and server 9,000 give an offset of 1,000, so a later local
                // 12,000 becomes 11,000.
                val currentTimeStamp = System.currentTimeMillis() - timeOffset
                // Whole seconds left, clamped at zero. Example: 3,734,500 ms ahead gives 3734 s,
                // shown as 01:02:14.
                val seconds = maxOf(0L, (tradeTimeSessionResp.nextEventTimestamp - currentTimeStamp) / 1000)
                val text = tradeTimeSessionResp.eventLabel
                val minutes = seconds / 60
                val hours = minutes / 60
                val min = minutes % 60
                val sec = seconds % 60
                val timeText = String.format("%02d:%02d:%02d", hours, min, sec)
                // For language type 3 the time comes before the event label; otherwise the label
                // comes first.
                if (Global.getAppLangType() == 3) {
                    binding.quoteTimeTv.text = String.format("%s %s", timeText, text)
                } else {
                    binding.quoteTimeTv.text = String.format("%s %s", text, timeText)
                }
                // At zero, the countdown is hidden and disposed, and the stored quote is fed back
                // as real time to fetch the next session.
                if (seconds == 0L) {
                    binding.refreshStatusTv.visibility = VISIBLE
                    binding.quoteTimeTv.visibility = GONE
                    countDownDisposable?.dispose()
                    onQuoteInfo(beforeQuoteInfo, true)
                }
            }
    }

    companion object {
        /**
         * Countdown tick interval in milliseconds.
         */
        private const val COUNT_DOWN_PERIOD = 500L
    }
}
