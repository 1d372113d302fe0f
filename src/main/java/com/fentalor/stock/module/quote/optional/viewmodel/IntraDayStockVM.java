/*
 * Holds one market's daily-margin stock list for display. setStockList stores a copy as the base
 * order. publish rebuilds the posted list from it, attaching the latest quote to each item and
 * sorting by change rate when sortType is 1 or 2. updateVisibleItems opens one realtime quote
 * stream for the rows on screen, replacing any earlier stream. Each result is stored in quotes by
 * stock id and triggers another publish. Quotes are kept across list and sort changes, so a new
 * list picks up quotes already received.
 */
package com.fentalor.stock.module.quote.optional.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The daily-margin stock list of one market. Quotes are requested for the rows on screen and
 * handed to the rows with the list; the list can be sorted by change rate (sort type 0 none, 1 descending, 2 ascending).
 */
public class IntraDayStockVM extends ViewModel {

    private final MutableLiveData<List<DailyMarginStockResp>> stockList = new MutableLiveData<>();
    /**
     * Keyed by stock id; a concurrent map, since stream results may be written while publish reads
     * on another thread.
     */
    private final Map<String, QuoteInfo> quotes = new ConcurrentHashMap<>();
    private List<DailyMarginStockResp> original = new ArrayList<>();
    private int sortType;
    private Disposable quoteDisposable;

    public LiveData<List<DailyMarginStockResp>> stockList() {
        return stockList;
    }

    public void setStockList(List<DailyMarginStockResp> list) {
        original = list == null ? new ArrayList<>() : new ArrayList<>(list);
        publish();
    }

    /**
     * Clears the list without sorting or quote work; quotes already received stay in the map.
     */
    public void onEmptyData() {
        original = new ArrayList<>();
        stockList.postValue(new ArrayList<>());
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        publish();
    }

    public QuoteInfo getQuote(DailyMarginStockResp item) {
        return quotes.get(idOf(item));
    }

    /** Requests quotes for the visible rows; the whole list is republished when they arrive. */
    public void updateVisibleItems(List<DailyMarginStockResp> visible, List<DailyMarginStockResp> all) {
        List<Stock> stocks = new ArrayList<>();
        for (DailyMarginStockResp item : visible) {
            Stock stock = Stock.newStock(item.getLowerMarket(), item.getStockCode() == null ? "" : item.getStockCode());
            if (stock != null) {
                stocks.add(stock);
            }
        }
        // When no Stock can be built, the earlier stream is left running.
        if (stocks.isEmpty()) {
            return;
        }
        // Only the latest visible set streams: the old subscription is cancelled before the new
        // one starts.
        if (quoteDisposable != null) {
            quoteDisposable.dispose();
        }
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stocks, 1, false,
                SingleManager.getUserInfo().getQuotePermission(stocks.get(0).getMarket()));
        quoteDisposable = QuoteModelHelper.getQuoteManager().requestStream(stream).subscribe(result -> {
            if (result.getInfos() != null) {
                for (QuoteInfo info : result.getInfos()) {
                    if (info != null && info.getStockId() != null) {
                        quotes.put(info.getStockId(), info);
                    }
                }
            }
            publish();
        }, error -> {
        });
    }

    private static String idOf(DailyMarginStockResp item) {
        Stock stock = Stock.newStock(item.getLowerMarket(), item.getStockCode() == null ? "" : item.getStockCode());
        return stock == null ? "" : stock.getId();
    }

    private double rocOf(DailyMarginStockResp item) {
        QuoteInfo info = quotes.get(idOf(item));
        Double roc = info == null || info.getQuote_data() == null ? null : info.getQuote_data().getRoc();
        // A row without a quote or change rate sorts as 0.
        return roc == null ? 0 : roc;
    }

    private void publish() {
        List<DailyMarginStockResp> list = new ArrayList<>(original);
        // The copy is shallow: setQuote changes the same item objects that original holds.
        for (DailyMarginStockResp item : list) {
            item.setQuote(quotes.get(idOf(item)));
        }
        // Example: change rates 0.05, none and -0.02 sort under type 1 as 0.05, none (0), -0.02,
        // and type 2 reverses that. Any other type keeps the original order. Since
        // Collections.sort is stable, equal rates keep it too.
        if (sortType == 1) {
            Collections.sort(list, (a, b) -> Double.compare(rocOf(b), rocOf(a)));
        } else if (sortType == 2) {
            Collections.sort(list, (a, b) -> Double.compare(rocOf(a), rocOf(b)));
        }
        stockList.postValue(list);
    }

    @Override
    protected void onCleared() {
        if (quoteDisposable != null) {
            quoteDisposable.dispose();
        }
    }
}
