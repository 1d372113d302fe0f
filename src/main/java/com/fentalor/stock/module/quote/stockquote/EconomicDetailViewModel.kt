/*
 * Keeps one broker's holding history of a stock page by page, together with the quote of that
 * stock. initData must run first, because it sets the stock, the broker list and the current index
 * that every load reads. loadData uses lastTime as a paging cursor and adds each page to holdList.
 * It publishes a state to loadStateLiveData and the raw page to historyLiveData. subscribeQuote
 * separately feeds quoteInfoLiveData, and onCleared ends both streams.
 */
package com.fentalor.stock.module.quote.stockquote

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * One broker's holding history of a stock, page by page (newest first), with the brokers to step
 * through and the stock's quote. Load states: 0 loading, 1 loaded, 2 failed, 3 empty.
 */
class EconomicDetailViewModel : ViewModel() {
    /**
     * Set only by initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var stock: Stock
    val quoteInfoLiveData = MutableLiveData<QuoteInfo>()
    private val historyLiveData = MutableLiveData<EconomicHistoryResponse>()
    private val loadStateLiveData = MutableLiveData<Int>()
    private val loader = NewsHttpLoader()
    private var brokers: List<EconomicResponse.Economic> = emptyList()
    private var index = 0
    /**
     * The paging cursor sent with each request. It is 0 for a first page, and after each page it
     * becomes the date of that page's last row.
     */
    private var lastTime = 0L
    private var updateTime = 0L
    /**
     * Rows of every page loaded so far. They are cleared only when a first page succeeds, so a
     * failed refresh keeps the old rows.
     */
    private val holdList = ArrayList<EconomicHistoryItem>()
    private var historyDisposable: Disposable? = null
    private var quoteDisposable: Disposable? = null

    fun initData(stock: Stock, brokerCodeIndex: Int, economicList: MutableList<EconomicResponse.Economic>) {
        this.stock = stock
        brokers = economicList
        // Clamps the start index into the list. For 5 brokers, 7 becomes 4 and -1 becomes 0; an
        // empty list gives 0.
        index = brokerCodeIndex.coerceIn(0, maxOf(0, economicList.size - 1))
    }

    fun getHistoryLiveData(): MutableLiveData<EconomicHistoryResponse> = historyLiveData

    fun getLoadStateLiveData(): MutableLiveData<Int> = loadStateLiveData

    fun getBrokerList(): List<EconomicResponse.Economic> = brokers

    fun getCurrentIndex(): Int = index

    /**
     * Throws on an empty broker list. loadData checks for that case before calling it.
     */
    fun getCurrentBroker(): EconomicResponse.Economic = brokers[index]

    fun getUpdateTime(): Long = updateTime

    fun getHoldList(): List<EconomicHistoryItem> = holdList

    /**
     * A first-page loadData resets this cursor to 0, so a value set here only affects a load-more.
     */
    fun setLastTime(time: Long) {
        lastTime = time
    }

    /** Steps to the next or previous broker; false at either end. */
    fun changeBroker(isNext: Boolean): Boolean {
        // From index 0 with isNext false, the target is -1, so the call returns false and the
        // index stays. A successful step does not reload; the caller must call loadData.
        val target = if (isNext) index + 1 else index - 1
        if (target < 0 || target >= brokers.size) return false
        index = target
        return true
    }

    /** The first page replaces the list (and shows the loading state); a further page adds older days. */
    fun loadData(isLoadMore: Boolean) {
        // Without brokers there is nothing to ask for, so the empty state is shown and no request
        // is made.
        if (brokers.isEmpty()) {
            loadStateLiveData.value = 3
            return
        }
        // Ends any request still running, so a late page from a previous broker cannot be added to
        // holdList.
        historyDisposable?.dispose()
        if (!isLoadMore) {
            lastTime = 0L
            loadStateLiveData.value = 0
        }
        historyDisposable = loader.getBrokerHistory(stock.market, stock.code, getCurrentBroker().brokerCode, lastTime)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val data = if (response.isSuccess) response.data else null
                if (data == null) {
                    // A failed further page changes no state, so the rows already shown stay
                    // visible.
                    if (!isLoadMore) loadStateLiveData.value = 2
                    return@subscribe
                }
                if (!isLoadMore) holdList.clear()
                val page = data.list.orEmpty().map { EconomicHistoryItem(it, data.priceBase) }
                holdList.addAll(page)
                // An empty page or a date that does not parse leaves lastTime as it was. The next
                // load-more then sends the same cursor.
                page.lastOrNull()?.date?.toLongOrNull()?.let { lastTime = it }
                updateTime = data.updateTime
                // The state is judged on the whole list, so an empty further page still leaves it
                // at 1 (loaded).
                loadStateLiveData.value = if (holdList.isEmpty()) 3 else 1
                historyLiveData.value = data
            }, {
                // Errors on a further page are dropped without any state change.
                if (!isLoadMore) loadStateLiveData.value = 2
            })
    }

    fun stopRefresh() {
        historyDisposable?.dispose()
    }

    /** Watches the stock's quote: pushed from quote level 2 on, polled every 5 s below. */
    fun subscribeQuote() {
        // Ends the previous watch first, so only one quote stream runs at a time.
        unsubscribeQuote()
        val level = SingleManager.getUserInfo().getQuotePermission(stock.market)
        val stream = QuoteManager.buildRealtimeStream(stock, 0, level)
        // Unsuccessful results and errors are dropped, so quoteInfoLiveData keeps its last quote.
        quoteDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, if (level >= 2) 0L else 5L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccessed) result.singleInfo?.let { quoteInfoLiveData.value = it }
            }, {})
    }

    fun unsubscribeQuote() {
        quoteDisposable?.dispose()
        quoteDisposable = null
    }

    override fun onCleared() {
        stopRefresh()
        unsubscribeQuote()
    }
}
