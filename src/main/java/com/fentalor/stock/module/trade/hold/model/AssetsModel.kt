/*
 * Loads account assets for the selected market into LiveData and keeps the holdings priced from a
 * live quote stream. loadAssets fetches the assets and then calls subscribeQuotes, which opens a
 * realtime stream for every held symbol. Each quote batch is cached in quoteById and merged into
 * the holdings by applyQuotesToHoldings. The batch also feeds a 300 ms throttle that re-posts the
 * assets. marketFlags records which markets have delivered quotes, and onCleared disposes all
 * three subscriptions.
 */
package com.fentalor.stock.module.trade.hold.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse
import trade.asset.HoldAssetUtils
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.quote.conduct.http.api.StockID
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import observer.ResponseObserver
import java.util.concurrent.TimeUnit

class AssetsModel : ViewModel() {
    val loadingLiveData = MutableLiveData<Boolean>()
    val assetsLiveData = MutableLiveData<AccountAssetsResponse>()

    private var streamDisposable: Disposable? = null
    private var throttleDisposable: Disposable? = null
    /**
     * Set when the throttle observable is subscribed in subscribeQuotes, and null before that;
     * each quote batch emits through it.
     */
    private var throttleEmitter: Emitter<Boolean>? = null
    private var queryDisposable: Disposable? = null
    /**
     * Market code used by the assets query and the quote-permission lookup; call setMarket before
     * loadAssets to change it.
     */
    private var market = "hk"
    private val quoteById = hashMapOf<String, QuoteInfo>()  // key 来自 stockID，value 来自realtimeStream.getInfos
    /**
     * Maps a market code to whether a quote batch for it has arrived yet.
     */
    private val marketFlags = linkedMapOf<String, Boolean>()

    fun loadAssets() {
        loadingLiveData.value = true
        TradeLoader.get()
            .queryAccountAssets(market)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : ResponseObserver<BaseResponse<AccountAssetsResponse>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    queryDisposable = d
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    loadingLiveData.value = false
                    // On failure the assets are cleared too, so observers must accept a null
                    // value.
                    assetsLiveData.value = null
                }

                override fun onNext(t: BaseResponse<AccountAssetsResponse>) {
                    super.onNext(t)
                    t.data?.let {
                        HoldAssetUtils.setAppCardTypeFromMarket(it)
                    }
                    assetsLiveData.value = t.data
                    loadingLiveData.value = false
                    //行情控制
                    subscribeQuotes()
                    // Reprices the new holdings at once with quotes already cached from an earlier
                    // stream.
                    applyQuotesToHoldings()
                }
            })
    }

    /**
     * 恢复行情。
     */
    private fun subscribeQuotes() {
        val id: MutableList<StockID> = arrayListOf()
        assetsLiveData.value?.holdInfos?.forEach {
            id.add(StockID(Stock.newStock(it.stockMarket, it.symbol)))
        }
        // Old subscriptions are disposed before the empty check, so an account with no holdings
        // also stops receiving quote updates.
        streamDisposable?.dispose()
        throttleDisposable?.dispose()
        if (id.isEmpty()) return
        // Only the first holding's market is registered as pending (false); other markets enter
        // the map only when a quote arrives, already true.
        id.firstOrNull()
            ?.let {
                if (!marketFlags.containsKey(it.market)) {
                    marketFlags[it.market] = false
                }
            }

        // The create lambda runs when subscribe is called in this same statement, so
        // throttleEmitter is set before the stream below starts; emissions within each 300 ms
        // window collapse to the last.
        throttleDisposable = Observable.create<Boolean> {
            throttleEmitter = it
        }.throttleLast(300, TimeUnit.MILLISECONDS).subscribe {
            assetsLiveData.value?.let { assetsLiveData.postValue(it) }
        }
        val quotePermission = SingleManager.getUserInfo().getQuotePermission(market)
        // Permission 2 or higher uses the resend frequency and enables subscription; permission 1,
        // for example, gets the delayed-quote frequency with subscription off.
        val frequency = if (quotePermission >= 2) {
            GlobalSettingManager.get().quoteResendFreq
        } else {
            GlobalSettingManager.get().getDelayQuoteRealtimeFreq()
        }


        val realTimeStream =
            QuoteManager.buildRealtimeStream(id, 1, quotePermission).let {
                it.setSubscribeEnable(quotePermission >= 2)
                it
            }
        // Only successful data-source batches with non-null infos reach the subscriber.
        streamDisposable = QuoteModelHelper.getQuoteManager()
            .beginWatchStream(realTimeStream, frequency)
            .filter(SuccessDataSourcePredicate)
            .filter(HasInfosPredicate)
            .subscribe({
                it.infos.forEach { quoteInfo ->
                    val market = quoteInfo.stock.market
                    marketFlags[market] = true
                }
                cacheQuoteInfos(it.infos)
                applyQuotesToHoldings()
                throttleEmitter?.onNext(true)
            }, ErrorLogger)
    }

    fun getMarket(): String = market

    fun setMarket(market: String) {
        this.market = market
    }

    override fun onCleared() {
        super.onCleared()
        streamDisposable?.dispose()
        queryDisposable?.dispose()
        throttleDisposable?.dispose()
    }

    /**
     * 缓存行情数据，方便以后直接拿到最新的行情
     */
    private fun cacheQuoteInfos(quotes: List<QuoteInfo>) {
        quotes.forEach {
            val stockId = it.stockId
            quoteById[stockId] = it
        }
    }

    private fun applyQuotesToHoldings() {
        assetsLiveData.value?.let {
            // The flag is set when no market is tracked or every tracked market has delivered; for
            // example {hk=false} leaves it alone until an hk quote arrives.
            if (marketFlags.isEmpty() || marketFlags.filter { flag -> !flag.value }.isEmpty()) {
                it.fetchQuoteDataFlagLocal = true
            }
            // Holdings without a cached quote keep their previous values, but totals are still
            // recomputed from all holdings.
            it.holdInfos?.forEach { hold ->
                findQuoteInfo(Stock.newStock(hold.stockMarket, hold.symbol))?.let { quote ->
                    HoldAssetUtils.updateHoldInfoWithQuote(hold, quote)
                    HoldAssetUtils.calculateTodayProfit(hold)
                }
            }

            HoldAssetUtils.calculateTotalMarketValues(it)
        }
        // Posted outside the let, so observers are notified even when the value is null.
        assetsLiveData.postValue(assetsLiveData.value)
    }

    /**
     *在所有缓存的行情中查找指定股票
     */
    private fun findQuoteInfo(stock: Stock?): QuoteInfo? {
        val id = stock?.id ?: ""
        return quoteById[id]
    }
}
