/*
 * Gives 12 field ids: the six common price and volume fields, average price, amplitude, dividend
 * yield, the 52-week range and lot size last.
 */
package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK trusts (REITs).
 * The other steps are QuotePanel's defaults.
 */
public class TrustQuoteStrategy implements QuotePanel {
    @Override
    public int[] initModel() {
        // ImageLoader returns this exact list without the lot-size field; a fresh array is built
        // per call.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.AVERAGE_PRICE,
                QuoteFields.AMPLITUDE,
                QuoteFields.DIVIDEND_YIELD,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
                QuoteFields.LOT_SIZE,
        };
    }
}
