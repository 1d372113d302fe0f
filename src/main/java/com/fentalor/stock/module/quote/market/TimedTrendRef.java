package com.fentalor.stock.module.quote.market;

import com.yx.quote.domainmodel.model.quote.data.TrendData;

/** The US market page's name for a {@link TimedTrendReference}. */
class TimedTrendRef extends TimedTrendReference {
    TimedTrendRef(TrendData trendData) {
        super(trendData);
    }
}
