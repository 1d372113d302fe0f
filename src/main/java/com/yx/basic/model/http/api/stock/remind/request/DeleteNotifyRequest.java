package com.yx.basic.model.http.api.stock.remind.request;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Alerts of a stock to delete, by id: price alerts (delStockNtfs) and form alerts (delStockForms).
 */
@Keep
public class DeleteNotifyRequest {
    private String stockCode;
    private String stockMarket;
    private List<String> delStockNtfs;
    private List<String> delStockForms;

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockMarket(String stockMarket) {
        this.stockMarket = stockMarket;
    }

    public void setDelStockNtfs(List<String> delStockNtfs) {
        this.delStockNtfs = delStockNtfs;
    }

    public void setDelStockForms(List<String> delStockForms) {
        this.delStockForms = delStockForms;
    }
}
