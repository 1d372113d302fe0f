/*
 * Gives 18 field ids for warrant panels: the six common price and volume fields, then warrant
 * terms and risk measures, ending with expiry date, days to expiry and lot size.
 */
package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK warrants.
 * The other steps are QuotePanel's defaults.
 */
public class WarrantQuoteStrategy implements QuotePanel {
    @Override
    public int[] initModel() {
        // Holds every field of InlineWarrantQuoteStrategy except underlying price, plus conversion
        // ratio, premium, implied volatility, effective leverage, gearing, outstanding ratio,
        // moneyness and break-even point; a new array per call.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.STRIKE_PRICE,
                QuoteFields.CONVERSION_RATIO,
                QuoteFields.PREMIUM,
                QuoteFields.IMPLIED_VOLATILITY,
                QuoteFields.EFFECTIVE_LEVERAGE,
                QuoteFields.GEARING,
                QuoteFields.OUTSTANDING_RATIO,
                QuoteFields.MONEYNESS,
                QuoteFields.BREAK_EVEN_POINT,
                QuoteFields.EXPIRY_DATE,
                QuoteFields.DAYS_TO_EXPIRY,
                QuoteFields.LOT_SIZE,
        };
    }
}
