/*
 * Holds the quote, tick list and deal statistics state for one stock, and exposes it to the screen
 * through LiveData fields. setupStock must run first: it sets the lateinit stock, the permission
 * level, the realtime flag and the refresh frequency, and it seeds tickList with an empty list.
 * watchRealtime, loadTicks, watchDealStatics and watchDealExchange each start an RxJava watch on
 * the quote manager, filter it with this package's predicate objects, and keep the Disposable.
 * Because of this, a new call replaces the old watch, and onCleared ends them all. Incoming ticks
 * are merged into a sorted, de-duplicated list, which reaches tickList only while tickMode is 0.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker
import com.yx.quote.conduct.http.api.StockID
import com.yx.quote.conduct.http.api.request.TickProRequest
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.conduct.http.api.response.StaticDaysResponse
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData
import com.yx.quote.domainmodel.model.quote.data.TickData
import com.yx.quote.domainmodel.stream.DealStaticsExchangeStream
import com.yx.quote.domainmodel.stream.DealStaticsStream
import com.yx.quote.domainmodel.stream.RealtimeStream
import com.yx.quote.domainmodel.stream.TickProStream
import com.yx.quote.domainmodel.stream.TickStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import collection.CollectionUtils

import app.lorrerel.QuoteTextHelper

import dealstatics.DealStaticsParams
import dealstatics.LoadingDialog

class TickDealViewModel : ViewModel() {

    /**
     * Both are set from request-source realtime updates and fall back to 0.0 when the update
     * carries no quote data.
     */
    var prevClose = 0.0
    var nowPrice = 0.0
    /**
     * Set in setupStock to 0 for a low ADR, 3 for a grey-flagged stock, or otherwise the user's
     * permission for the market; it is passed to every realtime and tick stream builder.
     */
    private var quotePermission = 0
    /**
     * publishTicks returns early unless this is 0, so any nonzero mode leaves merged ticks waiting
     * in pendingTicks.
     */
    private var tickMode = 0
    var quoteInfoDisposable: Disposable? = null
    var tickDisposable: Disposable? = null
    var dealCount = 0
    lateinit var stock: Stock

    /**
     * This is the cursor for the next tick request, taken from the last tick of the most recent
     * non-empty list that was published. loadTicks passes it to buildTickStream.
     */
    private var lastSeqId = 0L
    private var lastTime = 0L
    val quoteInfoLiveData = MutableLiveData<QuoteInfo?>()
    val tickList = MutableLiveData<List<TickData>>()
    val staticDays = MutableLiveData<List<Long>?>()
    val dealStaticsData = MutableLiveData<DealStaticsData?>()
    val dealExchangeData = MutableLiveData<DealStaticsExchangeData?>()
    /**
     * The two deal status fields get 1 on a successful update and 2 on a failed update or a stream
     * error; the tick status values are set in the tick handlers and in publishTicks.
     */
    val dealStaticsStatus = MutableLiveData<Int>()
    val dealExchangeStatus = MutableLiveData<Int>()
    val tickStatus = MutableLiveData<Int>()
    val quoteReady = MutableLiveData<Boolean>()
    val dealParamsChanged = MutableLiveData<Any?>()
    val dealExchangeFlag = MutableLiveData<LoadingDialog>()
    /**
     * This is the refresh frequency given to beginWatchStream in watchRealtime; the value 0 comes
     * from setupStock for permissions outside 0, 2, 3 and 5.
     */
    private var refreshFreq = 0
    /**
     * Taken from isPushSource of the latest successful tick or tick-pro update.
     */
    var pushSource = false
        private set
    private var realtimeEnabled = false
    var dealStaticsDisposable: Disposable? = null
    var dealExchangeDisposable: Disposable? = null

    /**
     * This holds merged ticks that have not been posted yet. publishTicks sets it to null after
     * posting. It starts as an empty list, so calling changeTickMode(0) before any data arrives
     * posts an empty list and tick status 3.
     */
    private var pendingTicks: List<TickData>? = ArrayList()
    /**
     * This is the full merged list, used as the base for the next merge. When it is null, such as
     * right after setupStock, the merge starts from tickList.value instead.
     */
    private var mergedTicks: List<TickData>? = null
    /**
     * Used in the StockID of grey-flagged realtime, tick and deal statistics streams, and of every
     * deal exchange stream; setupStock turns null into 1.
     */
    private var pageNo: Int = 1

    val dealStaticsParams = DealStaticsParams()
    /**
     * This is the paging cursor for tick-pro requests. The same object is passed to
     * buildTickProStream and is updated in place from request-source responses.
     */
    private val pageContext = TickProRequest.PageContextBean(0, 0, 0)
    var tickType = 1

    /**
     * Worked values: permission 2 on a non-HK stock gives realtimeEnabled true and refreshFreq
     * quoteResendFreq. Permission 0 gives realtimeEnabled false and refreshFreq
     * delayQuoteRealtimeFreq. Permission 1 or 4 gives refreshFreq 0.
     */
    fun setupStock(stock: Stock, pageNo: Int? = null) {
        this.stock = stock
        this.pageNo = pageNo ?: 1
        // The empty list both resets the screen and satisfies the non-null assertions on
        // tickList.value in the error and failure branches below.
        tickList.value = ArrayList()
        mergedTicks = null
        quotePermission = when {
            stock.isLowAdr -> 0
            stock.isGrey_flag -> 3
            else -> SingleManager.getUserInfo().getQuotePermission(stock.market)
        }
        // For a HK stock, isPayPreTimes switches realtime off even at permission 2 or above; the
        // check below also forces refreshFreq to 0 in that case.
        realtimeEnabled = quotePermission >= 2 && !(stock.isHKStock && SingleManager.getFeatureStrategy().isPayPreTimes)
        refreshFreq = when (quotePermission) {
            0 -> GlobalSettingManager.get().delayQuoteRealtimeFreq
            2,
            3,
            5,
            -> GlobalSettingManager.get().quoteResendFreq
            else -> 0
        }
        if (stock.isHKStock && SingleManager.getFeatureStrategy().isPayPreTimes) {
            refreshFreq = 0
        }
    }

    fun loadStaticDays() {
        QuoteModelHelper.getQuoteHttpLoader().queryStaticDays(stock.market)
            .filter(QuoteHttpSuccessFilter)
            .filter(StaticDaysNonEmptyFilter)
            .subscribe(object : NextObserver<QuoteHttpResponse<StaticDaysResponse>>() {
                override fun onNext(t: QuoteHttpResponse<StaticDaysResponse>) {
                    super.onNext(t)
                    staticDays.value = t.data?.list
                }
            })
    }

    fun watchRealtime() {
        // Only a grey-flagged stock has pageNo included in its StockID; the other arguments are
        // the same in both branches.
        val stream = if (stock.isGrey_flag) QuoteManager.buildRealtimeStream(
            StockID(stock, pageNo),
            1,
            realtimeEnabled,
            quotePermission
        ) else QuoteManager.buildRealtimeStream(
            StockID(stock),
            1,
            realtimeEnabled,
            quotePermission
        )
        // Disposing first means repeated calls keep a single realtime watch; the new Disposable is
        // stored in onSubscribe.
        if (quoteInfoDisposable?.isDisposed == false) {
            quoteInfoDisposable?.dispose()
        }

        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, refreshFreq)
            .filter(RealtimeDataFilter)
            .filter(RealtimeSuccessFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<RealtimeStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    quoteInfoDisposable = d
                }

                override fun onNext(t: RealtimeStream) {
                    super.onNext(t)
                    val singleInfo = t.singleInfo
                    // Only request-source updates refresh prevClose and nowPrice. quoteReady flips
                    // to true just once, on the first of these updates that carries quote data, so
                    // observers are not notified again.
                    if (t.isRequestSource) {
                        prevClose = singleInfo?.quote_data?.pclose ?: 0.0
                        nowPrice = singleInfo?.quote_data?.now ?: 0.0
                        if (singleInfo?.quote_data != null) {
                            if (quoteReady.value != true) {
                                quoteReady.value = true
                            }
                        }
                    }
                    // Every update that passes the filters is published here, whether it came from
                    // a push or a request, and even when singleInfo is null.
                    quoteInfoLiveData.value = t.singleInfo
                }
            })
    }

    /** A scrolling list (state not 0) holds back list updates like a moving pager does. */
    fun setScrollState(state: Int) {
        dealCount = state
    }

    fun cancelQuoteInfo() {
        if (quoteInfoDisposable?.isDisposed == false) {
            quoteInfoDisposable?.dispose()
        }
    }

    fun cancelTickWatch() {
        if (tickDisposable?.isDisposed == false) {
            tickDisposable?.dispose()
        }
    }

    /**
     * Ends only the deal statistics and deal exchange watches; the realtime and tick watches keep
     * running.
     */
    fun stopWatching() {
        disposeDealStatics()
        cancelDealExchange()
    }

    /**
     * Switching back to 0 flushes whatever merged ticks arrived while another mode held them back.
     */
    fun changeTickMode(mode: Int) {
        tickMode = mode
        publishTicks()
    }

    /**
     * Always disposes the current tick watch before starting a new one, and every path requests 50
     * ticks. Grey-flagged stocks use a tick stream keyed with pageNo. Stocks for which isUsNormal
     * holds use a tick-pro stream paged by pageContext and tickType. All other stocks use a tick
     * stream keyed by the stock itself.
     */
    fun loadTicks() {
        cancelTickWatch()
        if (stock.isGrey_flag) {
            val stream = QuoteManager.buildTickStream(
                StockID(stock, pageNo),
                lastSeqId,
                lastTime,
                50,
                quotePermission
            )
            // For a HK stock under isPayPreTimes, subscribeEnable is set to false on the tick
            // stream.
            if (stock.isHKStock && SingleManager.getFeatureStrategy().isPayPreTimes) {
                stream.subscribeEnable = false
            }
            watchTickStream(stream)
        } else if (QuoteTextHelper.isUsNormal(stock)) {
            val stream = QuoteManager.buildTickProStream(
                stock,
                pageContext,
                tickType,
                50,
                quotePermission
            )
            watchTickProStream(stream)

        } else {
            val stream = QuoteManager.buildTickStream(
                stock,
                lastSeqId,
                lastTime,
                50,
                quotePermission
            )
            if (stock.isHKStock && SingleManager.getFeatureStrategy().isPayPreTimes) {
                stream.subscribeEnable = false
            }
            watchTickStream(stream)
        }
    }

    /**
     * There is no observeOn here, so the tick handlers use postValue. On an error, status 3 is
     * posted when the current list is empty and 2 otherwise.
     */
    private fun watchTickStream(stream: TickStream) {
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream)
            .filter(TickDataFilter)
            .subscribe(object : NextObserver<TickStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    tickDisposable = d
                }

                override fun onNext(t: TickStream) {
                    super.onNext(t)
                    handleTickStream(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (tickList.value!!.isEmpty()) {
                        tickStatus.postValue(3)
                    } else {
                        tickStatus.postValue(2)
                    }
                }
            })
    }

    private fun watchTickProStream(stream: TickProStream) {
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream)
            .filter(TickProDataFilter)
            .subscribe(object : NextObserver<TickProStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    tickDisposable = d
                }

                override fun onNext(t: TickProStream) {
                    super.onNext(t)
                    handleTickProStream(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (tickList.value!!.isEmpty()) {
                        tickStatus.postValue(3)
                    } else {
                        tickStatus.postValue(2)
                    }
                }
            })
    }

    /**
     * Example merge: the base list [A(time 100, seq 1), B(100, 2)] plus the new ticks [B, C(101,
     * 3)] sorts to [A, B, B, C]. distinctBy then keeps only the first tick for each key, which
     * gives [A, B, C].
     */
    private fun handleTickStream(stream: TickStream) {
        if (stream.isSuccessed) {
            pushSource = stream.isPushSource
            val append = stream.datas
            // Works on a copy, so the published list is not mutated. pendingTicks is set to the
            // de-duplicated copy once the ticks below are added and sorted.
            val list =
                (mergedTicks ?: tickList.value)?.let { CollectionUtils.toMutableList(it) }
                    ?: ArrayList<TickData>()
            pendingTicks = list
            list.addAll(append)
            CollectionUtils.sortWith(list, TICK_COMPARATOR)
            val dedup: List<TickData> = list.distinctBy { tick: TickData -> tick.key }
            pendingTicks = dedup
            mergedTicks = dedup
            publishTicks()
            // Every successful update for the hk market is reported to QuoteAccessTracker, not
            // just the first one.
            if ("hk" == stream.market) {
                QuoteAccessTracker.trackSkipTimeWindow(
                    stock.pageId,
                    stock.accessFlag,
                    stock.id
                )
            }
        } else {
            // Unlike the error path, a failed update posts 2 for an empty list and 1 for a
            // non-empty list.
            if (tickList.value!!.isEmpty()) {
                tickStatus.postValue(2)
            } else {
                tickStatus.postValue(1)
            }
        }
    }

    /**
     * This merges the same way as handleTickStream. In addition, it moves pageContext forward
     * before publishing, so the next loadTicks call asks for the page that follows this response.
     */
    private fun handleTickProStream(stream: TickProStream) {
        if (stream.isSuccessed) {
            pushSource = stream.isPushSource
            val append = stream.datas
            val list =
                (mergedTicks ?: tickList.value)?.let { CollectionUtils.toMutableList(it) }
                    ?: ArrayList<TickData>()
            pendingTicks = list
            list.addAll(append)
            CollectionUtils.sortWith(list, TICK_COMPARATOR)
            val dedup: List<TickData> = list.distinctBy { tick: TickData -> tick.key }
            pendingTicks = dedup
            mergedTicks = dedup


            // Only request-source responses move the cursor; push updates are merged into the list
            // but leave the paging position unchanged.
            if (stream.isRequestSource) {
                pageContext.from = stream.tradeTime
                pageContext.seq = stream.startSeqId
                pageContext.session = stream.pageSession
            }
            publishTicks()

            if ("hk" == stream.market) {
                QuoteAccessTracker.trackSkipTimeWindow(
                    stock.pageId,
                    stock.accessFlag,
                    stock.id
                )
            }
        } else {
            if (tickList.value!!.isEmpty()) {
                tickStatus.postValue(2)
            } else {
                tickStatus.postValue(1)
            }
        }
    }

    // Buffered ticks are only published while the tick mode is 0
    private fun publishTicks() {
        if (tickMode != 0) {
            return
        }
        // An empty result posts status 3. A non-empty result records the cursor and posts status
        // 1.
        pendingTicks?.let {
            tickList.postValue(it)
            if (it.isEmpty()) {
                tickStatus.postValue(3)
            } else {
                // The list is sorted by time and then seqId, so its last element is the newest
                // tick; that tick's seqId and time become the cursor for the next loadTicks call.
                lastSeqId = CollectionUtils.lastOrNull(it)?.seqId ?: 0L
                lastTime = CollectionUtils.lastOrNull(it)?.time ?: 0L
                tickStatus.postValue(1)
            }
            // Clearing the buffer stops a later changeTickMode from posting the same list a second
            // time.
            pendingTicks = null
        }
    }


    /**
     * The stream is built from the current dealStaticsParams, so changed parameters take effect
     * only when this is called again. It refreshes with frequency 30 and is observed on the main
     * thread, which is why setValue is used.
     */
    fun watchDealExchange() {
        cancelDealExchange()
        val stream = QuoteManager.buildDealStaticsExchangeStream(
            StockID(stock, pageNo),
            dealStaticsParams.tradeDay,
            dealStaticsParams.dealType,
            dealStaticsParams.startIndex,
            dealStaticsParams.count,
            4,
            0
        )
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, 30)
            .filter(DealExchangeDataFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<DealStaticsExchangeStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    dealExchangeDisposable = d
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dealExchangeStatus.setValue(2)
                }

                override fun onNext(t: DealStaticsExchangeStream) {
                    super.onNext(t)
                    // Data is replaced only on success; a failed update sets status 2 and keeps
                    // the previous dealExchangeData.
                    if (t.isSuccessed) {
                        dealExchangeData.setValue(t.dealStaticsData)
                        dealExchangeStatus.setValue(1)
                    } else {
                        dealExchangeStatus.setValue(2)
                    }
                }
            })
    }

    /**
     * Grey-flagged stocks are keyed by StockID with pageNo, and other stocks by market and code.
     * Both paths pass the sort type and direction from dealStaticsParams.
     */
    fun watchDealStatics() {
        disposeDealStatics()
        val stream: DealStaticsStream =
            if (stock.isGrey_flag) QuoteManager.buildDealStaticsStream(
                StockID(stock, pageNo),
                dealStaticsParams.tradeDay,
                dealStaticsParams.dealType,
                dealStaticsParams.startIndex,
                dealStaticsParams.count,
                dealStaticsParams.sortType,
                dealStaticsParams.sortDirection
            )
            else QuoteManager.buildDealStaticsStream(
                stock.market,
                stock.code,
                dealStaticsParams.tradeDay,
                dealStaticsParams.dealType,
                dealStaticsParams.startIndex,
                dealStaticsParams.count,
                dealStaticsParams.sortType,
                dealStaticsParams.sortDirection
            )

        // For HK stocks under isPayPreTimes, the frequency is 0; every other stock refreshes with
        // 30.
        val freq = if (stock.isHKStock && SingleManager.getFeatureStrategy().isPayPreTimes)
            0 else
            30
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, freq)
            .filter(DealStaticsDataFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<DealStaticsStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    dealStaticsDisposable = d
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dealStaticsStatus.setValue(2)
                }

                override fun onNext(t: DealStaticsStream) {
                    super.onNext(t)
                    if (t.isSuccessed) {
                        // Status is set before the data, so an observer of dealStaticsStatus sees
                        // 1 while dealStaticsData still holds the previous value.
                        dealStaticsStatus.setValue(1)
                        dealStaticsData.setValue(t.dealStaticsData)
                        if ("hk" == stream.market) {
                            QuoteAccessTracker.trackSkipTimeWindow(
                                stock.pageId,
                                stock.accessFlag,
                                stock.id
                            )
                        }
                    } else {
                        dealStaticsStatus.setValue(2)
                    }
                }
            })
    }

    private fun cancelDealExchange() {
        if (dealExchangeDisposable?.isDisposed == false) {
            dealExchangeDisposable?.dispose()
        }
    }

    private fun disposeDealStatics() {
        if (dealStaticsDisposable?.isDisposed == false) {
            dealStaticsDisposable?.dispose()
        }
    }

    /**
     * Ends all four watches: realtime, ticks, deal statistics and deal exchange.
     */
    override fun onCleared() {
        super.onCleared()
        cancelQuoteInfo()
        cancelTickWatch()
        stopWatching()
    }

    companion object {
        /**
         * Orders ticks by time, and by seqId when the times are equal. For example, (time 99)
         * comes before (time 100, seq 7), which comes before (time 100, seq 9).
         */
        private val TICK_COMPARATOR = Comparator<TickData> { tick1, tick2 ->
            if (tick1.time == tick2.time) {
                (tick1.seqId - tick2.seqId).toInt()
            } else {
                (tick1.time - tick2.time).toInt()
            }
        }

    }
}
