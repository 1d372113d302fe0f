/*
 * Gives the HK fund panel's 12 field ids: the six price and volume fields every panel here starts
 * with, then premium, both dividend fields, lot size and the 52-week range.
 */
package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK funds.
 * The other steps are QuotePanel's defaults.
 */
public class FundQuoteStrategy implements QuotePanel {
    @Override
    public int[] initModel() {
        // Unlike the stock panels it has no turnover rate, P/E or market-cap fields; a fresh array
        // is returned each call.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.PREMIUM,
                QuoteFields.DIVIDEND_TTM,
                QuoteFields.DIVIDEND_YIELD,
                QuoteFields.LOT_SIZE,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
        };
    }
}
