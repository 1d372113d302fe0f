package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of ChiNext (growth enterprise) stocks.
 * The other steps are QuotePanel's defaults.
 */
public class ContactItem implements QuotePanel {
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
                QuoteFields.VOLUME_RATIO,
                QuoteFields.AMPLITUDE,
                QuoteFields.AVERAGE_PRICE,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
                QuoteFields.FLOAT_MARKET_CAP,
                QuoteFields.PB_RATIO,
                QuoteFields.DIVIDEND_YIELD,
        };
    }
}
