/*
 * Pairs a Stock with its list of TimeSharingData points in a holder whose fields cannot be
 * reassigned, built only through buildInstance. The constructor keeps the list reference it gets,
 * so later changes to that list show through getDatas.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/** A security's intraday line for a small trend chart. */
public class TrendData {
    private final Stock stock;
    private final List<TimeSharingData> datas;

    private TrendData(Stock stock, List<TimeSharingData> datas) {
        this.stock = stock;
        this.datas = datas;
    }

    public static TrendData buildInstance(Stock stock, List<TimeSharingData> datas) {
        return new TrendData(stock, datas);
    }

    public Stock getStock() {
        return stock;
    }

    public List<TimeSharingData> getDatas() {
        return datas;
    }
}
