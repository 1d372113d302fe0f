/*
 * Gives 11 field ids: the six common price and volume fields, then strike price, expiry date, days
 * to expiry, underlying price and lot size.
 */
package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK inline warrants.
 * The other steps are QuotePanel's defaults.
 */
public class InlineWarrantQuoteStrategy implements QuotePanel {
    @Override
    public int[] initModel() {
        // Shorter than WarrantQuoteStrategy's list: no conversion ratio, premium, volatility,
        // leverage or moneyness fields; a new array per call.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.STRIKE_PRICE,
                QuoteFields.EXPIRY_DATE,
                QuoteFields.DAYS_TO_EXPIRY,
                QuoteFields.UNDERLYING_PRICE,
                QuoteFields.LOT_SIZE,
        };
    }
}
