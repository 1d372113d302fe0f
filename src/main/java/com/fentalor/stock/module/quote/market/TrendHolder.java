package com.fentalor.stock.module.quote.market;

import com.yx.quote.domainmodel.model.quote.data.TrendData;

/** The HK market page's name for a {@link TimedTrendReference}. */
class TrendHolder extends TimedTrendReference {
    TrendHolder(TrendData trendData) {
        super(trendData);
    }
}
