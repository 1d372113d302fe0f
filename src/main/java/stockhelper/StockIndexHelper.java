package stockhelper;

import com.yx.quote.domainmodel.model.Stock;

/** Rules for the constituent page of an index or a plate. */
public final class StockIndexHelper {
    private StockIndexHelper() {
    }

    /** A plate has no quote block of its own above its constituents; an index keeps it. */
    public static boolean shouldHideQuote(Stock stock) {
        return stock == null || stock.isPlate();
    }
}
