/*
 * Supplies the field ids, in display order, for the HK callable bull/bear contract panel; the
 * first six and the last match DefaultPanel's, and the middle swaps stock valuation fields for
 * contract terms such as call price, leverage and expiry.
 */
package quote.panel;

import pankou.QuoteFields;
import pankou.QuotePanel;

/**
 * Pankou panel of HK callable bull/bear contracts.
 * The other steps are QuotePanel's defaults.
 */
public class WarrantPanel implements QuotePanel {
    @Override
    public int[] initModel() {
        // A new array on each call, so a caller may reorder or change it without touching later
        // calls.
        return new int[]{
                QuoteFields.HIGH,
                QuoteFields.OPEN,
                QuoteFields.LOW,
                QuoteFields.PREV_CLOSE,
                QuoteFields.VOLUME,
                QuoteFields.TURNOVER,
                QuoteFields.CALL_PRICE,
                QuoteFields.STRIKE_PRICE,
                QuoteFields.CONVERSION_RATIO,
                QuoteFields.EFFECTIVE_LEVERAGE,
                QuoteFields.OUTSTANDING_RATIO,
                QuoteFields.MONEYNESS,
                QuoteFields.EXPIRY_DATE,
                QuoteFields.DAYS_TO_EXPIRY,
                QuoteFields.LOT_SIZE,
        };
    }
}
