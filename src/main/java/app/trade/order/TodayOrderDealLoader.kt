/*
 * Loads today's order-deal records for a market from the trade service, then keeps them priced by
 * watching a realtime quote stream for the same stocks. loadTodayOrders starts the query, and a
 * successful response goes to subscribeQuotes to open the stream. Each stream emission fills
 * quoteCache, then applyQuotes writes price, quote level and session type into every record that
 * has a cached quote, and appendTotals puts a summary OrderDealCalc at the end of the list passed
 * to the callback on the main thread. queryDisposable and watchDisposables hold the running query
 * and streams so that cancelAll can stop both. Failures reach the error callback as a code paired
 * with an optional Throwable.
 */
package app.trade.order

import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.OrderDealCalc
import com.fentalor.stock.module.trade.api.response.TodayOrderDealResp
import com.yx.basic.common.SingleManager
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.quote.conduct.http.api.StockID
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.stream.RealtimeStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import java.math.BigDecimal
import java.util.Locale
import mod.formatScaled
import mod.QuoteValues.getNowPrice
import mod.isZero

/**
 * [TodayOrderDealLoader]封装了行情和交易数据
 */

class TodayOrderDealLoader(
    private val onResult: (List<Any>) -> Unit = {},
    private val onFailure: ((Pair<Int, Throwable?>) -> Unit)? = null
) {

    // Holds the quote-stream subscriptions; clear() disposes them but leaves the container usable,
    // so later loads can add new streams.
    private val watchDisposables = CompositeDisposable()
    // The pending trade query; it is disposed once its response or error is handled, or by
    // cancelAll.
    private var queryDisposable: Disposable? = null
    // Latest QuoteInfo per stock id, filled by stream emissions and never cleared here, so a
    // record keeps its last known quote when a later emission leaves that stock out.
    private val quoteCache = HashMap<String, QuoteInfo>()

    // Returns null until a quote for the stock has arrived from the stream.
    private fun quoteFor(stock: Stock?): QuoteInfo? =
        quoteCache[stock?.id.orEmpty()]

    // Mutates the record objects in place; records with no cached quote are left unchanged but
    // still go into the list and the totals.
    private fun applyQuotes(
        market: String?,
        orders: List<TodayOrderDealResp>,
        callback: (List<Any>) -> Unit
    ) {
        orders.forEach { item ->
            val stock = Stock.newStock(item.getLowerMarket(), item.symbol)
            val quote = quoteFor(stock) ?: return@forEach

            // A zero now price skips both branches, so a zero tick never overwrites lastPrice.
            // Crypto markets copy the raw crypto now value, and other markets pass the now price
            // through formatScaled with scale 3.
            if (StockUtils.isCryptosMarket(market) && !isZero(getNowPrice(quote))) {
                item.lastPrice =
                    quote.cryptos_quote_data.now
            } else if (!isZero(getNowPrice(quote))) {
                item.lastPrice = formatScaled(getNowPrice(quote) ?: 0.0, 3)
            }
            item.setQuoteLevel(quote.quote_level)
            // 1 for pre-hours, 2 for after-hours, otherwise 0; pre-hours wins if both flags are
            // set.
            item.setSessionType(when {
                quote.isSimpleQuotePreHours -> 1
                quote.isSimpleQuoteAfterHours -> 2
                else -> 0
            })
        }
        // Each emission hands the callback a new list holding the same record objects plus a fresh
        // totals row.
        callback(orders.appendTotals())
    }

    // Callers reach this only after a successful query, and every stream emission or stream error
    // re-sends the full list.
    private fun subscribeQuotes(
        market: String?,
        orders: List<TodayOrderDealResp>?,
        callback: (List<Any>) -> Unit,
        cancelExisting: Boolean
    ) {
        // Without clearing, streams from earlier loads keep running and keep calling their own
        // callbacks alongside the new one.
        if (cancelExisting) {
            watchDisposables.clear()
        }
        // A null or empty result still delivers a list holding only a zero totals row, so the
        // caller always gets a result.
        if (orders.isNullOrEmpty()) {
            callback(mutableListOf<TodayOrderDealResp>().appendTotals())
            return
        }

        val realtimeInfoList = orders
            .map { StockID(Stock.newStock(it.getLowerMarket(), it.symbol)) }
        // Permission level 2 or higher uses the resend frequency and enables subscription; lower
        // levels use the delayed-quote frequency with subscription disabled.
        val permissions = SingleManager.getUserInfo().getQuotePermission(market)
        val seconds = if (permissions >= 2) GlobalSettingManager.get()
            .quoteResendFreq else GlobalSettingManager.get().getDelayQuoteRealtimeFreq()
        val bean =
            QuoteManager.buildRealtimeStream(realtimeInfoList, 1, permissions)
        bean.setSubscribeEnable(permissions >= 2)
        // Only successful data-source emissions with non-null infos get through, and they are
        // handled on the main thread.
        watchDisposables.add(QuoteModelHelper.getQuoteManager().beginWatchStream(bean, seconds)
            .filter(SuccessDataStreamFilter)
            .filter(InfosNonNullFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    result.infos.forEach { info -> quoteCache[info.stockId] = info }
                    // On a stream error, records are still delivered with whatever quotes are
                    // cached; the stream then ends, as RxJava terminates on error.
                    applyQuotes(market, orders, callback)
                }, { throwable ->
                    applyQuotes(market, orders, callback)
                    throwable.printStackTrace()
                }
            ))
    }

    // Sums businessBalance, businessNetBalance and refPL as BigDecimal, skipping nulls; for
    // example "10.5" and "2.25" give "12.75". A non-numeric string makes the BigDecimal
    // constructor throw NumberFormatException.
    private fun List<TodayOrderDealResp>.appendTotals(): MutableList<Any> {
        val result = mutableListOf<Any>().also { it.addAll(this) }
        val totalSum = mapNotNull { it.businessBalance?.let { value -> BigDecimal(value) } }
            .fold(BigDecimal("0")) { acc, value -> acc.add(value) }
        val totalNetSum = mapNotNull { it.businessNetBalance?.let { value -> BigDecimal(value) } }
            .fold(BigDecimal("0")) { acc, value -> acc.add(value) }
        val pnlSum = mapNotNull { it.refPL?.let { value -> BigDecimal(value) } }
            .fold(BigDecimal("0")) { acc, value -> acc.add(value) }
        // The totals row is always last; toPlainString keeps the sums free of exponent notation.
        result.add(
            createTotal(
                totalSum.toPlainString(),
                totalNetSum.toPlainString(),
                pnlSum.toPlainString()
            )
        )
        return result
    }

    private fun createTotal(totalSum: String, netSum: String, pnlSum: String): OrderDealCalc {
        return OrderDealCalc().also {
            it.totalAmount = totalSum
            it.netAmount = netSum
            it.todayPL = pnlSum
        }
    }

    // Stops the query and all streams; the loader can be reused afterwards because clear() keeps
    // the composite open.
    fun cancelAll() {
        queryDisposable?.dispose()
        watchDisposables.clear()
    }

    // The market is uppercased with the default locale only for the trade query; quote permission
    // lookups use it unchanged.
    fun loadTodayOrders(
        market: String?,
        callback: (List<Any>) -> Unit = onResult,
        errorCallback: ((Pair<Int, Throwable?>) -> Unit)? = onFailure,
        cancelExisting: Boolean = true
    ) {
        if (cancelExisting) {
            cancelAll()
        }

        queryDisposable = TradeLoader.get()
            .queryTodayOrderDeal(market?.uppercase(Locale.getDefault()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.isSuccess) {
                        subscribeQuotes(market, response.data, callback, cancelExisting)
                    } else {
                        // This response code also stops quote streams before the error is
                        // reported.
                        if (response.code == 107005) {
                            cancelAll()
                        }
                        errorCallback?.invoke(Pair(response.code, null))
                    }
                    // Releases the finished query.
                    queryDisposable?.dispose()
                },
                QueryErrorCallback(errorCallback, this)
            )
    }

    // Reports a thrown query error as code -1 with the Throwable, then disposes the loader's
    // query.
    private class QueryErrorCallback(
        private val errorCallback: ((Pair<Int, Throwable?>) -> Unit)?,
        private val loader: TodayOrderDealLoader
    ) : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            onQueryError(throwable)
        }

        private fun onQueryError(error: Throwable) {
            errorCallback?.invoke(Pair(-1, error))
            loader.queryDisposable?.dispose()
        }
    }

    // Stream emissions must be both successful and from the data source.
    private object SuccessDataStreamFilter : Predicate<RealtimeStream> {
        override fun test(stream: RealtimeStream): Boolean =
            stream.isSuccessed && stream.isDataSource
    }

    // Guards the subscriber's iteration over infos.
    private object InfosNonNullFilter : Predicate<RealtimeStream> {
        override fun test(stream: RealtimeStream): Boolean =
            stream.infos != null
    }
}
