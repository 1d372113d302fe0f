/*
 * Gives 11 field ids for index panels: the six common price and volume fields, amplitude, the
 * 52-week range and the historical high and low.
 */
package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of indices of every market.
 * The other steps are QuotePanel's defaults.
 */
public class IndexQuoteStrategy implements QuotePanel {
    @Override
    public int[] initModel() {
        // No per-share, valuation or lot-size fields appear here; the array is new on each call.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.AMPLITUDE,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
                QuoteFields.HISTORICAL_HIGH,
                QuoteFields.HISTORICAL_LOW,
        };
    }
}
