package market;

import com.yx.quote.domainmodel.model.Stock;

/** Market checks on a stock. */
public final class StockMarketUtils {
    private StockMarketUtils() {
    }

    /** A US index (its quotes need their own permission). */
    public static boolean isUsIndex(Stock stock) {
        return stock != null && stock.isUSStock() && stock.isIndexStock();
    }
}
