package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.model.storage.sharedpreferences.StockTempStorage;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import quote.actions.ButtonVisibility;
import quote.actions.QuoteSourceData;
import quote.actions.StockPageModel;

/**
 * State of one stock detail page, shared by the page and its tabs: the stock, its quote (watched
 * while the page is in front), the page layout and the quote level the user may see.
 */
public class StockDetailViewModel extends ViewModel {
    /** Poll interval (ms) when the level gives no pushed quotes. */
    private static final long DELAYED_INTERVAL = 5000L;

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
        StockPageModel pageModel = StockPageModel.from(stock);
        pageModelLiveData.setValue(pageModel);
        bottomBarLiveData.setValue(new ButtonVisibility(false, 0, true, stock.isHKStock(), false,
                stock.isHKStock() || stock.isUSStock(), false, false));
        if (stock.isGrey_flag()) {
            greyMarketData.setValue(stock.isSupportFutuGrey() ? 2 : 1);
        }
        refreshQuoteData();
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
                .subscribe(this::onQuote, e -> loadingLiveData.setValue(false)));
    }

    /** Asks for the quote once at the current level, without watching it. */
    public void loadQuoteInfo() {
        if (stock == null) return;
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stock, 0, false, level());
        disposables.add(QuoteModelHelper.getQuoteManager().requestStream(stream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuote, e -> loadingLiveData.setValue(false)));
    }

    private void onQuote(RealtimeStream stream) {
        loadingLiveData.setValue(false);
        if (!stream.isSuccessed()) return;
        QuoteInfo info = stream.getSingleInfo();
        if (info == null) return;
        quoteInfoLiveData.setValue(info);
        quoteSourceLiveData.setValue(new QuoteSourceData(stream.isRequestSource() ? "request" : "push", info));
    }

    /** Stops watching; the held values stay. */
    public void dispose() {
        disposables.clear();
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
        super.onCleared();
    }
}
