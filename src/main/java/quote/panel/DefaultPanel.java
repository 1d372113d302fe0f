package quote.panel;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK stocks, and any stock no other panel matches.
 * The other steps are QuotePanel's defaults.
 */
public class DefaultPanel implements QuotePanel {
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
                QuoteFields.MARKET_CAP,
                QuoteFields.AMPLITUDE,
                QuoteFields.AVERAGE_PRICE,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
                QuoteFields.PB_RATIO,
                QuoteFields.DIVIDEND_YIELD,
                QuoteFields.LOT_SIZE,
        };
    }
}
