package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK grey-market (pre-listing) stocks.
 * The other steps are QuotePanel's defaults.
 */
public class GreyQuoteStrategy implements QuotePanel {
    @Override
    public int[] initModel() {
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.AVERAGE_PRICE,
                QuoteFields.AMPLITUDE,
                QuoteFields.LOT_SIZE,
        };
    }
}
