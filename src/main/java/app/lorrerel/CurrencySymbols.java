/*
 * Returns the currency name shown for a stock, taken from its info when present and otherwise
 * chosen by market.
 */
package app.lorrerel;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType2;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.quote.domainmodel.model.Stock;

public final class CurrencySymbols {
    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    public static final CurrencySymbols instance = new CurrencySymbols();

    private CurrencySymbols() {
    }

    public final String getCurrencySymbol(Stock stock) {
        String currencySymbol = "";
        if (stock != null) {
            String currency = (stock.getInfo() != null) ? CurrencyType2.getCurrencyName(stock.getInfo().getCurrency()) : null;
            // Market fallback: US stocks get us_dollar, HS stocks get stock_unit_cny, and any
            // other stock gets hk_dollar.
            if (currency == null) {
                currency = stock.isUSStock() ? ResourceUtil.getStringFromTop(R.string.us_dollar) :
                        stock.isHSStock() ? ResourceUtil.getStringFromTop(R.string.stock_unit_cny) :
                                ResourceUtil.getStringFromTop(R.string.hk_dollar);
            }
            // A null stock, or a resource lookup that returns null, leaves the empty string.
            if (currency != null) {
                currencySymbol = currency;
            }
        }
        return currencySymbol;
    }
}
