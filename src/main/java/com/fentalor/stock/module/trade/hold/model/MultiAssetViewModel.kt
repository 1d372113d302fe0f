/*
 * Loads held assets for a currency, attaches cached order lists to each card, subscribes real-time
 * quotes per market and recomputes holding figures as quotes arrive. queryAssets drives the flow:
 * it filters the response, sets the currency, attaches cached orders, resubscribes quotes,
 * recomputes totals, starts the order loaders and finally publishes to assetsLiveData, whose
 * setters bind each card to its AccountTypes entry. Each quote push updates quoteInfoById and
 * marketQuoteReceived, recomputes the current published response in place and sends a tick that is
 * throttled into quoteUpdateLiveData. Order loaders fill per-card caches, then re-attach and
 * repost the current assets. destroy, dispose and onCleared cancel the outstanding work.
 */
package com.fentalor.stock.module.trade.hold.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean
import com.fentalor.stock.utils.livedata.MarkLiveData
import com.yx.basic.base.feature.Destroyable
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.conduct.http.api.StockID
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo

import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import trade.asset.HoldAssetUtils

import observer.ResponseObserver

import status.QuoteStatus

/**
 * 多资产 ViewModel
 * 负责：持仓资产查询、行情订阅、订单加载、数据联动计算
 */
class MultiAssetViewModel : ViewModel(), Destroyable {
    private val tag = "MultiAssetViewModel"
    /**
     * Handle of the running asset query; queryAssets disposes it before starting another, so an
     * older response cannot overwrite a newer one.
     */
    private var assetsDisposable: Disposable? = null
    private var conditionOrderDisposable: Disposable? = null
    /**
     * loadSmartOrders treats a handle that is not yet disposed as a request in flight and returns
     * without fetching.
     */
    private var smartOrderDisposable: Disposable? = null
    /**
     * clear() disposes every added subscription but leaves the composite usable, so later
     * today-order loads can still add to it.
     */
    private val todayOrderDisposables = CompositeDisposable()
    //按市场分组的行情订阅
    private var hkDisposable: Disposable? = null
    private var usDisposable: Disposable? = null
    private var usOptionDisposable: Disposable? = null
    private var hsDisposable: Disposable? = null
    private var cryptoOslDisposable: Disposable? = null
    private var cryptoHashDisposable: Disposable? = null
    //行情刷新节流
    private var quoteStreamDisposable: Disposable? = null
    /**
     * Assigned when subscribeQuotes builds the throttle stream; until then it is null and the ?.
     * call in quote callbacks drops the tick.
     */
    private var emitter: Emitter<Boolean>? = null

    // ========== LiveData ==========
    //是否隐藏持仓数据
    private val hideAssetsLiveData=MarkLiveData<Boolean>(
        SharedPrefsUtils.getTools().getBoolean("assets_hide_" + SingleManager.getUserInfo().uuid, false),
        {
            // Null values are not stored; the key includes the user uuid, so each user keeps a
            // separate hide flag.
            if (it != null) {
                SharedPrefsUtils.getTools().saveBoolean("assets_hide_" + SingleManager.getUserInfo().uuid, it)
            }
        })

    // ========== 货币 ==========
    private val currencyLiveData=MarkLiveData<String>(
        SharedPrefsUtils.getTools().getString("key_currency_type_"+ SingleManager.getUserInfo().uuid, "HKD"),
        {
            // A non-null currency code is pushed to the fund, bond and other account types and
            // saved under a per-user key.
            it?.let {

                AccountTypes.getFund().setCurrency(it)
                AccountTypes.getBond().setCurrency(it)
                AccountTypes.getOther().setCurrency(it)
                SharedPrefsUtils.getTools().saveString("key_currency_type_"+ SingleManager.getUserInfo().uuid, it)
            }
        }, {
            // A null code falls back to HKD, the same default as the stored preference; the lambda
            // returns what getSupportCurrencyType gives for the code.
            AccountTypes.getFund().setCurrency(it?:"HKD")
            AccountTypes.getBond().setCurrency(it?:"HKD")
            AccountTypes.getOther().setCurrency(it?:"HKD")
            //返回支持的货币类型
            SingleManager.getFeatureStrategy().getSupportCurrencyType(it)
        })

    fun getHideAssetsLiveData(): MutableLiveData<Boolean> = hideAssetsLiveData

    fun getCurrencyLiveData(): MutableLiveData<String> = currencyLiveData

    /**
     * Posted true when queryAssets starts and set false in both onNext and onError.
     */
    private val loadingLiveData = MutableLiveData<Boolean>()
    fun getLoadingLiveData(): MutableLiveData<Boolean> = loadingLiveData

    //设置持仓数据时，同步到对应卡片类型的账户
    val assetsLiveData: MutableLiveData<AssetsResponse> = object : MutableLiveData<AssetsResponse>() {
        // Each card is bound to the first AccountTypes entry with the same card type before
        // observers are notified; cards with no matching entry are skipped.
        override fun setValue(value: AssetsResponse?) {
            value?.holdAssetRespVOS?.forEach { item ->
                AccountTypes.getValues().firstOrNull { it.getCardType() == item.appCardType }?.bindItem(item)
            }
            super.setValue(value)
        }

        // Binding runs on the calling thread at post time, not when the posted value later reaches
        // observers.
        override fun postValue(value: AssetsResponse?) {
            value?.holdAssetRespVOS?.forEach { item ->
                AccountTypes.getValues().firstOrNull { it.getCardType() == item.appCardType }?.bindItem(item)
            }
            super.postValue(value)
        }
    }

    fun assetsLiveData(): MutableLiveData<AssetsResponse> = assetsLiveData

    // ========== 行情 LiveData ==========
    private val quoteUpdateLiveData = MutableLiveData<Unit>()

    fun getQuoteUpdateLiveData(): MutableLiveData<Unit> = quoteUpdateLiveData
    /**
     * 记录每个市场（hk、us、hs等）是否收到至少一次行情数据
     */
    private val marketQuoteReceived = LinkedHashMap<String, Boolean>()

    // ========== 订单缓存 ==========
    private val todayOrdersByCard = HashMap<Int, List<TodayOrderListBean>>()
    /**
     * Per card type, the last order lists fetched; attachOrders copies them onto cards, and a
     * later fetch for the same card type replaces the list.
     */
    private val conditionOrdersByCard = HashMap<Int, List<ConditionOrderResponse.ConditionOrderBean>>()
    private val smartOrdersByCard = HashMap<Int, List<SmartOrderResponse.SmartOrderBean>>()

    // ========== 行情缓存 ==========
    private val quoteInfoById = HashMap<String, QuoteInfo>()

    /**
     * 用缓存的最新行情更新持仓数据，并重新计算汇总
     */
    private fun updateAccountItems(response: AssetsResponse?) {
        // 所有已订阅市场都收到过行情（或尚无订阅）时通知
        val haveQuoteShow =
            if (marketQuoteReceived.isNotEmpty()) {
                // Example: with hk received and us still false the count is 1, so the status is
                // not set; it is set once every registered market has had a quote.
                marketQuoteReceived.count { !it.value } == 0
            } else {
                // With no registered market, such as before any stream has started, the status is
                // marked received at once.
                true
            }

        if (haveQuoteShow) {
            // Only true is set here; nothing in this class sets it back to false.
            QuoteStatus.setReceived(true)
        }

        // 遍历持仓列表，给每个持仓添加最新价格
        response?.holdAssetRespVOS
            ?.filter { SingleManager.getFeatureStrategy().isSupportAppCardType(it.appCardType) }
            ?.flatMap { it.holdInfos ?: emptyList() }
            ?.forEach { holdInfo ->
                findQuoteInfo(Stock.newStock(holdInfo.stockMarket, holdInfo.symbol))?.let { quote ->
                    HoldAssetUtils.updateHoldInfoWithQuote(holdInfo, quote)
                    // Prices and today's profit change only for holdings with a cached quote; the
                    // others are left as they are.
                    HoldAssetUtils.calculateTodayProfit(holdInfo)
                }
            }

        // Totals, percentages and loan amounts are recomputed for the whole response even when no
        // quote matched.
        if (response != null) {
            HoldAssetUtils.calculateHoldingTotals(response)
            HoldAssetUtils.calculateAssetPercent(response)
            HoldAssetUtils.calculateLoanAmounts(response)
        }
    }

    // ========== 数据获取接口 ==========

    private fun getTodayOrders(cardType: Int): List<TodayOrderListBean>? = todayOrdersByCard[cardType]

    private fun putTodayOrders(list: List<TodayOrderListBean>, cardType: Int) {
        todayOrdersByCard[cardType] = list
    }

    private fun getSmartOrders(cardType: Int): List<SmartOrderResponse.SmartOrderBean>? = smartOrdersByCard[cardType]

    private fun putSmartOrders(list: List<SmartOrderResponse.SmartOrderBean>, cardType: Int) {
        smartOrdersByCard[cardType] = list
    }

    private fun getConditionOrders(cardType: Int): List<ConditionOrderResponse.ConditionOrderBean>? = conditionOrdersByCard[cardType]

    private fun putConditionOrders(list: List<ConditionOrderResponse.ConditionOrderBean>, cardType: Int) {
        conditionOrdersByCard[cardType] = list
    }

    /**
     * Quotes are keyed by stock id, the same key putQuoteInfos takes from quote.stockId.
     */
    private fun findQuoteInfo(stock: Stock?): QuoteInfo? = quoteInfoById[stock?.id ?: ""]

    private fun putQuoteInfos(quotes: List<QuoteInfo>) {
        // A newer quote for the same id replaces the old one; entries are never removed, so quotes
        // for stocks no longer held stay cached.
        quotes.forEach { quote -> quoteInfoById[quote.stockId] = quote }
    }

    /**
     * 取消所有行情订阅
     */
    private fun disposeQuoteStreams() {
        hkDisposable?.dispose()
        usDisposable?.dispose()
        usOptionDisposable?.dispose()
        hsDisposable?.dispose()
        quoteStreamDisposable?.dispose()
        cryptoOslDisposable?.dispose()
        cryptoHashDisposable?.dispose()
    }

    // ========== 公开接口 ==========

    /**
     * 注册行情
     */
    private fun subscribeQuotes(response: AssetsResponse?) {
        // Collects ids of holdings on supported, non-option cards; a card with null holdInfos adds
        // nothing.
        val stockIDs = response?.holdAssetRespVOS?.flatMap { asset ->
            asset.holdInfos?.filter {
                val isSupport = SingleManager.getFeatureStrategy().isSupportAppCardType(asset.appCardType)
                isSupport && asset.appCardType !in HoldAssetUtils.getOptionCardTypes()

            }?.map {
                StockID(Stock.newStock(it.stockMarket, it.symbol))
            } ?: emptyList()
        } ?: emptyList()

        // Old streams are cancelled before the empty check, so a response with no quotable
        // holdings leaves no subscription running.
        disposeQuoteStreams()

        if (stockIDs.isEmpty()) return

        // Ticks from every market share one emitter; throttleLast passes on the last tick of each
        // 300 ms window, so 20 quote pushes inside one window give a single quoteUpdateLiveData
        // post.
        quoteStreamDisposable = Observable.create<Boolean> { emitter = it }
            .throttleLast(300, TimeUnit.MILLISECONDS)
            .subscribe { quoteUpdateLiveData.postValue(Unit) }

        // Returns the new subscription's handle for the caller to store in that market's field.
        // The first stock's market is registered as awaiting a quote unless already present, so a
        // market that has received keeps true across resubscription. Permission level 2 or above
        // uses the resend frequency and enables subscription; lower levels use the delayed
        // realtime frequency.
        val subscribeStream = { disposable: Disposable?, stocks: List<StockID>, level: Int ->
            disposable?.dispose()
            stocks.firstOrNull()?.let {
                if (!marketQuoteReceived.containsKey(it.market)) {
                    marketQuoteReceived[it.market] = false
                }
            }
            val limit = if (level >= 2) GlobalSettingManager.get().getQuoteResendFreq() else GlobalSettingManager.get().getDelayQuoteRealtimeFreq()
            val stream = QuoteManager.buildRealtimeStream(stocks, 1, level)
            stream.setSubscribeEnable(level >= 2)
            QuoteModelHelper.getQuoteManager().beginWatchStream(stream, limit)
                .filter { it.isSuccessed && it.isDataSource }
                .filter { it.infos != null }
                .subscribe({ response ->
                    response.infos.forEach { marketQuoteReceived[it.stock.market] = true }
                    // Every returned info marks its own market as received; the cache is filled
                    // before updateAccountItems, which recomputes the currently published response
                    // in place, and only then is the throttled tick sent.
                    putQuoteInfos(response.infos)
                    updateAccountItems(assetsLiveData.value)
                    emitter?.onNext(true)
                }, { it.printStackTrace() })
        }

        // Every market that isHSMarket accepts joins one hs group; other groups use the raw market
        // string, and a group matching none of the six names below gets no stream.
        stockIDs.groupBy { if (StockUtils.isHSMarket(it.market)) "hs" else it.market }.forEach { (market, stocks) ->
            val level = SingleManager.getUserInfo().getQuotePermission(market)
            if ("hk".equals(market, true)) hkDisposable = subscribeStream(hkDisposable, stocks, level)
            if ("us".equals(market, true)) usDisposable = subscribeStream(usDisposable, stocks, level)
            if ("usoption".equals(market, true)) usOptionDisposable = subscribeStream(usOptionDisposable, stocks, level)
            if ("hs".equals(market, true)) hsDisposable = subscribeStream(hsDisposable, stocks, level)
            if ("cryptoosl".equals(market, true)) cryptoOslDisposable = subscribeStream(cryptoOslDisposable, stocks, level)
            if ("cryptohash".equals(market, true)) cryptoHashDisposable = subscribeStream(cryptoHashDisposable, stocks, level)
        }
    }

    /**
     * Runs from onCleared and performs the same steps as dispose.
     */
    override fun destroy() {
        assetsDisposable?.dispose()
        todayOrderDisposables.clear()
        conditionOrderDisposable?.dispose()
        smartOrderDisposable?.dispose()
        disposeQuoteStreams()
    }

    /**
     * 释放资产、订单和行情订阅
     */
    fun dispose() {
        // The view model stays usable afterwards, because each loader reassigns its handle and the
        // today-order composite is cleared, not disposed.
        assetsDisposable?.dispose()
        todayOrderDisposables.clear()
        conditionOrderDisposable?.dispose()
        smartOrderDisposable?.dispose()
        disposeQuoteStreams()
    }

    /**
     * 以 USD 查询加密货币资产
     */
    fun queryUsdCrypto(isSwitchAccount: Boolean = false) = queryAssets("USD", true, isSwitchAccount)

    /**
     * Only card types 10, 11, 30, 40, 50 and 51 get orders; a card type with no cached list keeps
     * the order lists it already had.
     */
    fun attachOrders(response: AssetsResponse?) {
        response?.holdAssetRespVOS?.forEach { card ->
            if (card.appCardType !in listOf(10, 11, 30, 40, 50, 51)) return@forEach
            getTodayOrders(card.appCardType)?.let { card.todayOrders = it }
            getConditionOrders(card.appCardType)?.let { card.conditionOrders = it }
            getSmartOrders(card.appCardType)?.let { card.smartOrders = it }
        }
    }

    fun loadSmartOrders(response: AssetsResponse?) {
        val isRunning = smartOrderDisposable != null && !smartOrderDisposable!!.isDisposed
        if (isRunning) return
        // The market list only decides whether a request is made; the request itself is sent with
        // null.
        val querySmartMarkets = mutableListOf<String>()
        response?.holdAssetRespVOS?.forEach {
            when (it.appCardType) {
                10 -> querySmartMarkets.add(StockUtils.convertMarketToServer("us"))
                11 -> querySmartMarkets.add(StockUtils.convertMarketToServer("usoption"))
                30 -> querySmartMarkets.add(StockUtils.convertMarketToServer("hk"))
                40 -> querySmartMarkets.add(StockUtils.convertMarketToServer("hs"))
            }
        }
        if (querySmartMarkets.isEmpty()) return
        smartOrderDisposable = TradeLoader.get().requestInEffectSmartOrder(null)
            .subscribe({ resp ->
                val data = resp.data ?: emptyList()
                // Orders are split by the cards of the response passed in, but attached to
                // whatever assetsLiveData holds now. Types 10, 11 and 30 match market strings
                // exactly; type 40 takes every order isHSMarket accepts.
                response?.holdAssetRespVOS?.forEach {
                    when (it.appCardType) {
                        10 -> putSmartOrders(data.filter { it.market == "us" }, it.appCardType)
                        11 -> putSmartOrders(data.filter { it.market == "usoption" }, it.appCardType)
                        30 -> putSmartOrders(data.filter { it.market == "hk" }, it.appCardType)
                        40 -> putSmartOrders(data.filter { StockUtils.isHSMarket(it.market) }, it.appCardType)
                    }
                }
                attachOrders(assetsLiveData.value)
                // Reposting the same object notifies observers again and rebinds cards through the
                // overridden postValue.
                assetsLiveData.value?.let { assetsLiveData.postValue(it) }
            }, {})
    }

    fun loadConditionOrders(response: AssetsResponse?) {

        val isRunning = conditionOrderDisposable != null && !conditionOrderDisposable!!.isDisposed
        if (isRunning) return
        val queryConditionMarkets = mutableListOf<String>()
        response?.holdAssetRespVOS?.forEach {
            when (it.appCardType) {
                10 -> queryConditionMarkets.add(StockUtils.convertMarketToServer("us"))
                11 -> queryConditionMarkets.add(StockUtils.convertMarketToServer("usoption"))
                30 -> queryConditionMarkets.add(StockUtils.convertMarketToServer("hk"))
                40 -> queryConditionMarkets.add(StockUtils.convertMarketToServer("hs"))
            }
        }

        if (queryConditionMarkets.isEmpty()) return
        conditionOrderDisposable?.dispose()
        conditionOrderDisposable = TradeLoader.get().requestInEffectConditionOrder(null)
            .subscribe({ resp ->
                val data = resp.data ?: emptyList()
                response?.holdAssetRespVOS?.forEach {
                    when (it.appCardType) {
                        // Same split as the smart orders: exact market match for 10, 11 and 30,
                        // isHSMarket for 40.
                        10 -> putConditionOrders(data.filter { it.market == "us" }, it.appCardType)
                        11 -> putConditionOrders(data.filter { it.market == "usoption" }, it.appCardType)
                        30 -> putConditionOrders(data.filter { it.market == "hk" }, it.appCardType)
                        40 -> putConditionOrders(data.filter { StockUtils.isHSMarket(it.market) }, it.appCardType)
                    }
                }
                attachOrders(assetsLiveData.value)
                assetsLiveData.value?.let { assetsLiveData.postValue(it) }
            }, {})
    }

    /**
     * Only successful responses reach onNext; the whole list is stored under the given card type
     * without filtering by market.
     */
    private fun loadTodayOrders(market: String, cardType: Int) {
        // doOnSubscribe puts the subscription into the composite so destroy and dispose can cancel
        // it; each call adds a new entry.
        TradeLoader.get().queryTodayOrderRecord(market).filter { it.isSuccess }.doOnSubscribe { todayOrderDisposables.add(it) }.subscribe(object : NextObserver<BaseResponse<List<TodayOrderListBean>>>() {
            override fun onNext(resp: BaseResponse<List<TodayOrderListBean>>) {
                super.onNext(resp)
                putTodayOrders(resp.data ?: emptyList(), cardType)
                attachOrders(assetsLiveData.value)
                assetsLiveData.value?.let { assetsLiveData.postValue(it) }
            }
        })
    }

    /**
     * One request returns today's orders for all markets, split by card type like the smart and
     * condition loaders; crypto cards 50 and 51 are not filled here.
     */
    private fun loadAllTodayOrders(response: AssetsResponse?) {
        TradeLoader.get().queryTodayOrderRecord().filter { it.isSuccess }.doOnSubscribe { todayOrderDisposables.add(it) }.subscribe(object : NextObserver<BaseResponse<List<TodayOrderListBean>>>() {
            override fun onNext(resp: BaseResponse<List<TodayOrderListBean>>) {
                super.onNext(resp)
                val data = resp.data ?: emptyList()
                response?.holdAssetRespVOS?.forEach {
                    when (it.appCardType) {
                        10 -> putTodayOrders(data.filter { it.market == "us" }, it.appCardType)
                        11 -> putTodayOrders(data.filter { it.market == "usoption" }, it.appCardType)
                        30 -> putTodayOrders(data.filter { it.market == "hk" }, it.appCardType)
                        40 -> putTodayOrders(data.filter { StockUtils.isHSMarket(it.market) }, it.appCardType)
                    }
                }
                attachOrders(assetsLiveData.value)
                assetsLiveData.value?.let { assetsLiveData.postValue(it) }
            }
        })
    }

    /**
     * Example: a response with cards 30 and 50 loads only cryptoosl orders for card 50, so this
     * call leaves card 30 with no fresh today orders; with no crypto card the all-market fetch
     * runs instead.
     */
    fun loadCryptoOrders(response: AssetsResponse?) {
        val cardIsCrypto = response?.holdAssetRespVOS?.firstOrNull { it.appCardType in arrayOf(50, 51) }
        if (cardIsCrypto != null) {

            if (response?.holdAssetRespVOS?.find { it.appCardType == 50 } != null) {
                loadTodayOrders("cryptoosl", 50)
            }
            if (response?.holdAssetRespVOS?.find { it.appCardType == 51 } != null) {
                loadTodayOrders("cryptohash", 51)
            }
        } else {
            loadAllTodayOrders(response)
        }
    }

    override fun onCleared() {
        super.onCleared()
        destroy()
    }


    /**
     * 主动同步隐藏持仓的标志
     */
    fun syncHideAssets(){
        // Reconciles the in-memory flag with the stored per-user value and assigns only when they
        // differ, so observers are not notified needlessly.
        val isHide=hideAssetsLiveData.value
        val isHideSp=SharedPrefsUtils.getTools().getBoolean("assets_hide_" + SingleManager.getUserInfo().uuid, false)
        if(isHide!=isHideSp){
            hideAssetsLiveData.value=isHideSp
        }
    }
    fun queryAssets(currency: String? = null, isCrypto: Boolean = false, isSwitchAccount: Boolean = false) {
        // With no currency passed and no current currency value, it returns before loading is
        // shown.
        val currencyCopy = currency ?: currencyLiveData.value ?: return
        loadingLiveData.postValue(true)
        assetsDisposable?.dispose()
        (if (isCrypto) TradeLoader.get().queryAssetsCrypto(currencyCopy) else TradeLoader.get().queryAssets(currencyCopy))
            .subscribe(object : ResponseObserver<BaseResponse<AssetsResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // LiveData setValue must run on the main thread, so this callback has to
                    // arrive there too.
                    loadingLiveData.value = false
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    assetsDisposable = d
                }

                override fun onNext(t: BaseResponse<AssetsResponse>) {
                    super.onNext(t)
                    // Holdings are filtered before currency, orders and quotes are handled.
                    t.data?.run { HoldAssetUtils.filterHoldAssets(this) }
                    t.data?.let { Response ->
                        currencyLiveData.value = Response.currency
                        // The currency set just above comes from the response, so a USD crypto
                        // query switches the shared currency. Cached orders are attached before
                        // publishing, so the first publish already carries them.
                        attachOrders(Response)

                        // Quotes are resubscribed before totals are computed; updateAccountItems
                        // uses quotes already cached from earlier streams.
                        subscribeQuotes(Response)
                        updateAccountItems(Response)
                        // An account switch skips all order loading; the cached orders attached
                        // above are the ones already in the caches.
                        if (!isSwitchAccount) {
                            loadCryptoOrders(Response)
                            if (!isCrypto) {
                                // US option, US short and daily margin accounts get neither
                                // condition nor smart orders; other accounts follow the feature
                                // strategy.
                                val isLimitedAccount = SingleManager.getUserInfo().currentIsUSOptionAccount() || SingleManager.getUserInfo().currentIsUSShortAccount() || SingleManager.getUserInfo().currentIsDailyMarginAccount()
                                val supportConditionOrder = if (isLimitedAccount) {
                                    false
                                } else {
                                    SingleManager.getFeatureStrategy().isSupportConditionOrder(null)
                                }
                                val supportSmartOrder = if (isLimitedAccount) {
                                    false
                                } else {
                                    SingleManager.getFeatureStrategy().isSupportSmartOrder(null)
                                }
                                if(supportConditionOrder) loadConditionOrders(Response)
                                if(supportSmartOrder)  loadSmartOrders(Response)

                            }
                        }
                        // Published last, so the setter binds cards after orders, quotes and
                        // totals are applied; loaders that finish later repost the value.
                        assetsLiveData.value = Response
                    }
                    loadingLiveData.value = false
                }
            })
    }



    // Names the asset screens use for the live data and loads above.
    val assets: MutableLiveData<AssetsResponse> get() = assetsLiveData
    val holdItems: MutableLiveData<AssetsResponse> get() = assetsLiveData
    fun assets(): MutableLiveData<AssetsResponse> = assetsLiveData
    fun assetsData(): MutableLiveData<AssetsResponse> = assetsLiveData
    fun hideAmount(): MutableLiveData<Boolean> = hideAssetsLiveData
    fun assetsHiddenLiveData(): MutableLiveData<Boolean> = hideAssetsLiveData
    fun currency(): MutableLiveData<String> = currencyLiveData
    fun refreshing(): MutableLiveData<Boolean> = loadingLiveData
    fun assetsUpdated(): MutableLiveData<Unit> = quoteUpdateLiveData
    fun onShow() = syncHideAssets()
    fun requestAssets(currency: String?) = queryAssets(currency)
    /**
     * The flag is not passed on; this reloads with the current currency.
     */
    @Suppress("UNUSED_PARAMETER") fun loadAssets(isRefresh: Boolean = false) = queryAssets()
    /**
     * Reloads crypto assets in USD, not the stock assets.
     */
    fun refresh() = queryUsdCrypto()
    @Suppress("UNUSED_PARAMETER") fun refreshCryptoAssets(isRefresh: Boolean) = queryUsdCrypto()
    fun applyConditionOrders(response: AssetsResponse?) = loadConditionOrders(response)
    fun applySmartOrders(response: AssetsResponse?) = loadSmartOrders(response)
    /**
     * Starts only today-order loading for the given response.
     */
    fun refreshAssets(response: AssetsResponse?) = loadCryptoOrders(response)
    /**
     * postValue still binds cards, but totals, quotes and orders are not recomputed.
     */
    fun updateAssets(response: AssetsResponse) = assetsLiveData.postValue(response)
}
