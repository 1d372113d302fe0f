/*
 * Gives 11 field ids: the six common price and volume fields, amplitude, average price, premium
 * and the 52-week range.
 */
package strategy;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of Shanghai and Shenzhen funds.
 * The other steps are QuotePanel's defaults.
 */
public class LoadingDialog implements QuotePanel {
    @Override
    public int[] initModel() {
        // LoginCallback returns this same list with dividend yield appended; each call builds a
        // new array.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.AMPLITUDE,
                QuoteFields.AVERAGE_PRICE,
                QuoteFields.PREMIUM,
                QuoteFields.HIGH_52_WEEK,
                QuoteFields.LOW_52_WEEK,
        };
    }
}
