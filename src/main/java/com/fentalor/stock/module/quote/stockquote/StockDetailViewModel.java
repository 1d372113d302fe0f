package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.StockTempStorage;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.http.api.gold.response.StockInsightBriefResponse;
import com.yx.basic.model.http.api.stock.news.response.StockMarqueeNewsResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import app.lorrerel.QuoteTextHelper;
import format.QuoteFormatter;
import quote.actions.ButtonVisibility;
import quote.actions.QuoteSourceData;
import quote.actions.StockPageModel;

/**
 * State of one stock detail page, shared by the page and its tabs: the stock, its quote (watched
 * while the page is in front), the page layout and the quote level the user may see.
 */
public class StockDetailViewModel extends ViewModel implements com.fentalor.stock.module.option.fragment.IOptionViewModel {
    /** Poll interval (s) when the level gives no pushed quotes. */
    private static final long DELAYED_INTERVAL = 5L;

    /** The page's stock; the tabs read it as a field. */
    public Stock stock;
    private StockTempStorage.StockTemp tempStock;
    private final MutableLiveData<QuoteInfo> quoteInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<QuoteSourceData> quoteSourceLiveData = new MutableLiveData<>();
    private final MutableLiveData<QuoteInfo> relatedQuoteLiveData = new MutableLiveData<>();
    private final MutableLiveData<StockWarrant> warrantLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> levelLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshEnabledLiveData = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> autoRefreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Object>> noticeLiveData = new MutableLiveData<>();
    private final MutableLiveData<StockPageModel> pageModelLiveData = new MutableLiveData<>();
    private final MutableLiveData<ButtonVisibility> bottomBarLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> viewPagerState = new MutableLiveData<>();
    private final MutableLiveData<Integer> greyMarketData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable warrantLoads = new CompositeDisposable();
    private final CompositeDisposable extraLoads = new CompositeDisposable();

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public StockTempStorage.StockTemp getTempStock() {
        return tempStock;
    }

    public void setTempStock(StockTempStorage.StockTemp tempStock) {
        this.tempStock = tempStock;
    }

    public MutableLiveData<QuoteInfo> getQuoteInfoLiveData() {
        return quoteInfoLiveData;
    }

    // The option chain tab: its underlying is the page's stock, whose quote is the page's quote.
    private final MutableLiveData<Stock> optionRelatedStock = new MutableLiveData<>();
    private final MutableLiveData<Long> maturityDateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> maturityPeriodTypeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> optionChainLen = new MutableLiveData<>(
            com.yx.basic.utils.SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 10));
    private final MutableLiveData<Integer> optionChainStyle = new MutableLiveData<>(
            com.yx.basic.utils.SharedPrefsUtils.getTools().getInteger("key_option_chain_style", 0));
    private final MutableLiveData<Integer> marginBottom = new MutableLiveData<>(0);

    /** The page's stock; read on the main thread, it follows the stock the page shows. */
    @Override
    public MutableLiveData<Stock> getOptionRelatedStock() {
        if (stock != null && optionRelatedStock.getValue() != stock) optionRelatedStock.setValue(stock);
        return optionRelatedStock;
    }

    @Override
    public MutableLiveData<QuoteInfo> getOptionRelatedQuote() {
        return quoteInfoLiveData;
    }

    @Override
    public MutableLiveData<Long> getMaturityDateLiveData() {
        return maturityDateLiveData;
    }

    @Override
    public MutableLiveData<Integer> getMaturityPeriodTypeLiveData() {
        return maturityPeriodTypeLiveData;
    }

    @Override
    public MutableLiveData<Integer> getOptionChainLen() {
        return optionChainLen;
    }

    @Override
    public MutableLiveData<Integer> getOptionChainStyle() {
        return optionChainStyle;
    }

    @Override
    public MutableLiveData<Integer> getMarginBottom() {
        return marginBottom;
    }

    public LiveData<QuoteInfo> getQuoteLiveData() {
        return quoteInfoLiveData;
    }

    /** Grey-market stocks have one quote per grey type; every type shares the held quote. */
    public LiveData<QuoteInfo> getQuoteLiveData(int greyType) {
        return quoteInfoLiveData;
    }

    /** The quote whose warrant data names the underlying stock, for any source type. */
    public LiveData<QuoteInfo> getWarrantQuoteLiveData(int sourceType) {
        return quoteInfoLiveData;
    }

    public MutableLiveData<QuoteSourceData> getQuoteSourceLiveData() {
        return quoteSourceLiveData;
    }

    public MutableLiveData<QuoteInfo> getRelatedQuoteLiveData() {
        return relatedQuoteLiveData;
    }

    public MutableLiveData<StockWarrant> getWarrantLiveData() {
        return warrantLiveData;
    }

    public MutableLiveData<Integer> getLevelLiveData() {
        return levelLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MutableLiveData<Boolean> getRefreshEnabledLiveData() {
        return refreshEnabledLiveData;
    }

    public MutableLiveData<Boolean> getAutoRefreshLiveData() {
        return autoRefreshLiveData;
    }

    public MutableLiveData<List<Object>> getNoticeLiveData() {
        return noticeLiveData;
    }

    public MutableLiveData<StockPageModel> getPageModelLiveData() {
        return pageModelLiveData;
    }

    public MutableLiveData<ButtonVisibility> getBottomBarLiveData() {
        return bottomBarLiveData;
    }

    public MutableLiveData<Integer> getViewPagerState() {
        return viewPagerState;
    }

    /** The grey-market type (1 or 2) shown for a grey stock; unset for other stocks. */
    public MutableLiveData<Integer> getGreyMarketData() {
        return greyMarketData;
    }

    private int level() {
        Integer level = levelLiveData.getValue();
        return level == null ? 0 : level;
    }

    /** Reads the user's quote level for the stock's market; observers hear only a change. */
    public void refreshQuoteLevel() {
        if (stock == null) return;
        int level = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        Integer old = levelLiveData.getValue();
        if (old == null || old != level) {
            levelLiveData.setValue(level);
        }
    }

    /** Publishes the page layout for the stock and starts watching its quote. */
    public void fetchData() {
        if (stock == null) return;
        // A stock known by market and code alone (type1 0) gets its page once its quote names its
        // kind (index, warrant, plate ...), whose tabs and buttons differ; a page made before the
        // first quote is made again with it, which the tabs' rules read.
        if (stock.getType1() != 0) fetchPageModel(quoteInfoLiveData.getValue());
        if (stock.isGrey_flag()) {
            greyMarketData.setValue(stock.isSupportFutuGrey() ? 2 : 1);
        }
        refreshQuoteData();
    }

    private void fetchPageModel(QuoteInfo info) {
        StockPageModel pageModel = StockPageModel.from(stock, info);
        pageModelLiveData.setValue(pageModel);
        IFeatureStrategy features = SingleManager.getFeatureStrategy();
        bottomBarLiveData.setValue(new ButtonVisibility(QuoteTextHelper.supportsClassicsQuote(stock), R.drawable.ic_quote_style,
                true, stock.isHKStock(), false, features.isSupportConditionOrder(stock.getMarket()),
                features.isSupportSmartOrder(stock.getMarket()), stock.isHKStock() || stock.isUSStock()));
    }

    /** Restarts the quote watch: pushed quotes from level 2 on, polled ones below. */
    public void refreshQuoteData() {
        if (stock == null) return;
        dispose();
        loadingLiveData.setValue(true);
        int level = level();
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stock, 0, level);
        QuoteManager manager = QuoteModelHelper.getQuoteManager();
        disposables.add(manager.beginWatchStream(stream, level >= 2 ? 0 : DELAYED_INTERVAL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuote, this::onQuoteError));
    }

    /** Asks for the quote once at the current level, without watching it. */
    public void loadQuoteInfo() {
        if (stock == null) return;
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stock, 0, false, level());
        disposables.add(QuoteModelHelper.getQuoteManager().requestStream(stream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuote, this::onQuoteError));
    }

    private void onQuote(RealtimeStream stream) {
        loadingLiveData.setValue(false);
        if (!stream.isSuccessed()) {
            onQuoteError(null);
            return;
        }
        QuoteInfo info = stream.getSingleInfo();
        if (info == null) {
            onQuoteError(null);
            return;
        }
        Stock quoted = info.getStock();
        if (quoted != null && stock.getName() == null) stock.setName(quoted.getName());
        if (quoted != null && stock.getOptionInfo() == null) stock.setOptionInfo(quoted.getOptionInfo());
        if (quoted != null && stock.getInfo() == null) stock.setInfos(quoted);
        if (quoted != null && stock.getStc() == 0) stock.setStc(quoted.getStc());
        // The A/H and ADR tips follow the flags that the quote names.
        boolean flagged = quoted != null && stock.addListingFlags(quoted);
        if (quoted != null && (quoted.getType1() != stock.getType1() || quoted.getType3() != stock.getType3())) {
            stock.setType1(quoted.getType1());
            stock.setType2(quoted.getType2());
            stock.setType3(quoted.getType3());
            fetchPageModel(info);
        } else if (pageModelLiveData.getValue() == null || quoteInfoLiveData.getValue() == null || flagged) {
            fetchPageModel(info);
        }
        quoteInfoLiveData.setValue(info);
        fetchWarrant(info);
        quoteSourceLiveData.setValue(new QuoteSourceData(stream.isRequestSource() ? "request" : "push", info));
    }

    /**
     * A warrant's or CBBC's profile tabs: its issue record and its underlying's quote (named by its
     * own quote), asked for once.
     */
    private void fetchWarrant(QuoteInfo info) {
        if (warrantLoads.size() > 0 || !(stock.isHKWarrant() || stock.isHKCbbc() || stock.isInlineWarrant())) return;
        warrantLoads.add(new NewsHttpLoader().getWarrantProfile(stock.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (r.isSuccess()) warrantLiveData.setValue(r.getData());
                }, e -> { }));
        Stock related = QuoteFormatter.getRelativeStock(info);
        if (related == null) return;
        warrantLoads.add(QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildRealtimeStream(related, 0, false, level()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> relatedQuoteLiveData.setValue(s.getSingleInfo()), e -> { }));
    }

    /** Without a quote the page is built from what is known of the stock. */
    private void onQuoteError(Throwable e) {
        loadingLiveData.setValue(false);
        if (pageModelLiveData.getValue() == null) fetchPageModel(null);
    }

    /** Stops watching; the held values stay. */
    public void dispose() {
        disposables.clear();
    }

    // The quote tab's extra sections: the A/H and ADR pairs come with each quote, the IPO terms
    // are asked for once for a stock still in its grey market.
    private final MediatorLiveData<AHStockData> ahLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<ADRHStockData> adrLiveData = new MediatorLiveData<>();
    private final MutableLiveData<IpoInfo> ipoLiveData = new MutableLiveData<>();
    private final MutableLiveData<Object> refreshClickLiveData = new MutableLiveData<>();
    private final MutableLiveData<Double> goldValueLiveData = new MutableLiveData<>();
    private final MutableLiveData<QuoteEventsResponse> eventTipLiveData = new MutableLiveData<>();
    private final MutableLiveData<StockMarqueeNewsResponse> stockMarqueeNewsLiveData = new MutableLiveData<>();
    private final MutableLiveData<StockInsightBriefResponse> insightBriefLiveData = new MutableLiveData<>();
    private final MutableLiveData<Double> currencyRatioLiveData = new MutableLiveData<>();
    private final MutableLiveData<ChipDistributionData.ListData> chipLiveData = new MutableLiveData<>();
    private final MutableLiveData<Double> scoreLiveData = new MutableLiveData<>();
    private Disposable chipDisposable;

    {
        ahLiveData.addSource(quoteInfoLiveData, info -> {
            StockData data = stockData(info);
            ahLiveData.setValue(data == null ? null : data.getAh_stock_data());
        });
        adrLiveData.addSource(quoteInfoLiveData, info -> {
            StockData data = stockData(info);
            adrLiveData.setValue(data == null ? null : data.getAdrh_stock_data());
        });
    }

    private static StockData stockData(QuoteInfo info) {
        return info == null || info.getQuote_data() == null ? null : info.getQuote_data().getStockData();
    }

    public LiveData<AHStockData> getAhLiveData() {
        return ahLiveData;
    }

    public LiveData<ADRHStockData> getAdrLiveData() {
        return adrLiveData;
    }

    public MutableLiveData<IpoInfo> getIpoLiveData() {
        return ipoLiveData;
    }

    /** The grey-market source picked (1 or 2); the same data as getGreyMarketData. */
    public MutableLiveData<Integer> getGreyTypeLiveData() {
        return greyMarketData;
    }

    public LiveData<QuoteInfo> getQuoteInfoLiveData(int greyType) {
        return getQuoteLiveData(greyType);
    }

    /** The gold one share stands for, for gold-backed products. */
    public MutableLiveData<Double> getGoldValueLiveData() {
        return goldValueLiveData;
    }

    public MutableLiveData<QuoteEventsResponse> getEventTipLiveData() {
        return eventTipLiveData;
    }

    public MutableLiveData<StockMarqueeNewsResponse> getStockMarqueeNewsLiveData() {
        return stockMarqueeNewsLiveData;
    }

    public MutableLiveData<StockInsightBriefResponse> getInsightBriefLiveData() {
        return insightBriefLiveData;
    }

    /** The ratio from the trade currency to the display currency. */
    public MutableLiveData<Double> getCurrencyRatioLiveData() {
        return currencyRatioLiveData;
    }

    /** The latest day's holding cost distribution, once loadChip got it. */
    public MutableLiveData<ChipDistributionData.ListData> getChipLiveData() {
        return chipLiveData;
    }

    /** Asks for the latest day's holding cost distribution of the stock. */
    public void loadChip() {
        if (stock == null) return;
        disposeChip();
        chipDisposable = QuoteModelHelper.getQuoteHttpLoader().queryChipDistribution(stock.getId(), 0, 1, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    List<ChipDistributionData.ListData> list = r.isSuccess() && r.getData() != null ? r.getData().getList() : null;
                    if (list != null && !list.isEmpty()) chipLiveData.setValue(list.get(list.size() - 1));
                }, e -> { });
    }

    /** Stops a chip distribution load that loadChip started; the held value stays. */
    public void disposeChip() {
        if (chipDisposable != null) {
            chipDisposable.dispose();
            chipDisposable = null;
        }
    }

    /** The stock's analysis score shown on the analysis tab. */
    public MutableLiveData<Double> getScoreLiveData() {
        return scoreLiveData;
    }

    /** A tap on the quote's refresh button; the value carries nothing. */
    public MutableLiveData<Object> getRefreshClickLiveData() {
        return refreshClickLiveData;
    }

    /** Loads what the quote tab shows beside the quote: the IPO terms of a grey-market stock. */
    public void fetchExtraData() {
        if (stock == null || !stock.isGrey_flag()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("stockCode", stock.getCode());
        params.put("market", stock.getMarket());
        extraLoads.add(new IPOLoader().getIPOInfo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (r.isSuccess()) ipoLiveData.setValue(r.getData());
                }, e -> { }));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
        warrantLoads.dispose();
        extraLoads.dispose();
        disposeChip();
        super.onCleared();
    }
}
