package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of US stocks with an ADR listing.
 * The other steps are QuotePanel's defaults.
 */
public class AppConfigHolder implements QuotePanel {
    @Override
    public int[] initModel() {
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.TURNOVER_RATE,
                QuoteFields.PE_TTM,
                QuoteFields.PE_STATIC,
                QuoteFields.MARKET_CAP,
                QuoteFields.PB_RATIO,
                QuoteFields.AMPLITUDE,
                QuoteFields.AVERAGE_PRICE,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
                QuoteFields.DIVIDEND_TTM,
                QuoteFields.DIVIDEND_YIELD,
                QuoteFields.TOTAL_SHARES,
                QuoteFields.CONVERSION_RATIO,
        };
    }
}
