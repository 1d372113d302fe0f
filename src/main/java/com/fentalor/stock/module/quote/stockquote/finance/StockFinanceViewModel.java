/*
 * Each load method requests one statement type from NewsHttpLoader for the stock in the public
 * field, turns the response into a fresh chart data object in build, and posts it to that type's
 * LiveData. Income and balance show their third value as a percent, cash flow as an amount. Every
 * subscription goes into one CompositeDisposable that onCleared empties. The stock must be set
 * before loading, or each load returns without posting anything.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceValue;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceChartResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.function.Supplier;

import format.QuoteFormatter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import quote.actions.BalanceChartData;
import quote.actions.CashflowChartData;
import quote.actions.FinanceChartData;
import quote.actions.IncomeChartData;

/** Loads the finance statement charts (income, balance, cash flow) of one stock for a fiscal quarter. */
public class StockFinanceViewModel extends ViewModel {
    /**
     * Set by the owner before any load; while it is null every load returns at once.
     */
    public Stock stock;

    private final NewsHttpLoader loader = new NewsHttpLoader();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<IncomeChartData> incomeData = new MutableLiveData<>();
    private final MutableLiveData<BalanceChartData> balanceData = new MutableLiveData<>();
    private final MutableLiveData<CashflowChartData> cashflowData = new MutableLiveData<>();

    public MutableLiveData<IncomeChartData> getIncomeData() {
        return incomeData;
    }

    public MutableLiveData<BalanceChartData> getBalanceData() {
        return balanceData;
    }

    public MutableLiveData<CashflowChartData> getCashflowData() {
        return cashflowData;
    }

    /**
     * The third value is a ratio, so build writes it as two-decimal text with a percent sign.
     */
    public void loadIncome(String quarter) {
        load("income", quarter, incomeData, IncomeChartData::new, true);
    }

    public void loadBalance(String quarter) {
        load("balance", quarter, balanceData, BalanceChartData::new, true);
    }

    /**
     * All three cash series are amounts, so the third value goes through formatLargeAmount like
     * the other two.
     */
    public void loadCashflow(String quarter) {
        load("cashflow", quarter, cashflowData, CashflowChartData::new, false);
    }

    /** Failures post empty data, so the chart shows its empty state. */
    private <T extends FinanceChartData> void load(String type, String quarter, MutableLiveData<T> target,
                                                   Supplier<T> factory, boolean thirdIsRatio) {
        if (stock == null) return;
        // postValue works from any thread, so no observeOn is needed; each result or failure
        // builds a new object from factory, so a failed load replaces earlier chart data with an
        // empty one.
        disposables.add(loader.getFinanceChart(stock.getId(), type, quarter)
                .subscribe(response -> target.postValue(build(response, factory.get(), thirdIsRatio)),
                        throwable -> target.postValue(factory.get())));
    }

    private static <T extends FinanceChartData> T build(BaseResponse<FinanceChartResponse> response, T data, boolean thirdIsRatio) {
        // A non-success response, a null body, a null list or an empty list all return the fresh
        // data untouched, which the chart shows as empty.
        FinanceChartResponse body = response.isSuccess() ? response.getData() : null;
        List<FinanceChartResponse.Item> items = body == null ? null : body.getList();
        if (items == null || items.isEmpty()) return data;
        // the response is newest first; the chart runs oldest to newest, five reports at most
        for (int i = Math.min(items.size(), 5) - 1; i >= 0; i--) {
            // With eight items i runs 4, 3, 2, 1, 0, so the five newest reports are added oldest
            // first and items 5 to 7 are dropped; with three items i runs 2, 1, 0.
            FinanceChartResponse.Item item = items.get(i);
            // End dates arrive as yyyy-MM-dd HH:mm:ss and are cut to year and month,
            // slash-separated, for the axis labels.
            data.dates.add(DateUtil.changeDateFormat(item.getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM"));
            data.firstSeries.addValue(item.getFirst());
            data.secondSeries.addValue(item.getSecond());
            data.thirdSeries.addValue(item.getThird());
        }
        // Index 0 is the newest report, so the text values show the latest figures while the
        // series run oldest to newest.
        FinanceChartResponse.Item latest = items.get(0);
        data.firstValue = QuoteFormatter.formatLargeAmount(latest.getFirst());
        data.secondValue = QuoteFormatter.formatLargeAmount(latest.getSecond());
        // Income and balance pass thirdIsRatio true, so their ratio goes through reBuildNum with 2
        // decimals and gains a percent sign; cash flow formats it as a large amount.
        data.thirdValue = thirdIsRatio ? Utils.reBuildNum(2, latest.getThird()) + "%"
                : QuoteFormatter.formatLargeAmount(latest.getThird());
        // The newest first-series amount is paired with its end date as yyyy-MM-dd, and its
        // currency is set before unit is read from getText.
        data.latestValue = new FinanceValue(latest.getFirst(),
                DateUtil.changeDateFormat(latest.getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        data.latestValue.setCurrency(body.getCurrencyName());
        data.unit = data.latestValue.getText();
        // Set only on this full path; every early return leaves hasData as the factory made it.
        data.hasData = true;
        return data;
    }

    @Override
    protected void onCleared() {
        // Stops pending requests so nothing posts after the ViewModel is gone; clear, unlike
        // dispose, leaves the container usable.
        disposables.clear();
    }
}
