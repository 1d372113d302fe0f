/*
 * Loads and caches the latest fiscal quarter for one stock and publishes it through LiveData.
 * setStock clears the cache and cancels any request when the stock's market or code changes.
 * loadLatestQuarter then either re-posts the cached value or starts at most one request at a time,
 * and onCleared cancels any pending request.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

public class StockFinanceSubViewModel extends ViewModel {
    private Stock stock;

    private NewsHttpLoader loader = new NewsHttpLoader();
    private Disposable disposable;
    private MutableLiveData<FinanceLatestQuarterResponse> quarterData = new MutableLiveData<>();

    public void loadLatestQuarter() {
        // Does nothing until setStock has supplied a stock.
        if (stock == null) {
            return;
        }

        if (quarterData.getValue() != null) {
            // Re-posting the cached value lets observers receive it again without a new request.
            quarterData.postValue(quarterData.getValue());
        } else {
            // A request still in flight is not duplicated; a disposed one, as after setStock,
            // allows a new request.
            if (disposable != null && !disposable.isDisposed()) return;
            disposable =
                    loader.getFinanceLatestQuarter(stock.getId())
                            .retry(3)
                            .subscribe(response -> onQuarterLoaded(response), throwable -> onQuarterError(throwable));
        }
    }

    private void onQuarterLoaded(BaseResponse<FinanceLatestQuarterResponse> response) {
        // A non-success response posts nothing, so observers receive no update for it.
        if (response.isSuccess()) {
            FinanceLatestQuarterResponse data = response.getData();
            quarterData.postValue(data);
        }
    }

    private void onQuarterError(Throwable throwable) {
        // Errors that remain after the three retries post null, so observers still receive a
        // value.
        quarterData.postValue(null);
    }

    public void setStock(Stock stock) {
        if (this.stock == null || !Objects.equals(this.stock.getMarket(), stock.getMarket()) || !Objects.equals(this.stock.getCode(), stock.getCode())) {
            this.stock = stock;
            if (disposable != null) {
                disposable.dispose();
            }
            // setValue clears the cache immediately rather than later, and LiveData requires this
            // call on the main thread.
            quarterData.setValue(null);
        }
    }

    public MutableLiveData<FinanceLatestQuarterResponse> getQuarterData() {
        return quarterData;
    }

    @Override
    protected void onCleared() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onCleared();
    }
}
