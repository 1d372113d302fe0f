package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.yx.quote.domainmodel.model.Stock;
import java.util.List;

/**
 * A page of recommended stocks.
 */
@Keep
public class HotStockResponse {
    public List<Stock> list;
}
