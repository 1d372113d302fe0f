package optional;

import android.app.Activity;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * Adds stocks to a group of the user's watch list from a screen; onAdded (may be null) hears of
 * every add made through it, after the caller's own callback.
 */
public class StockOptionHelper {
    private final Activity activity;
    private final OnCommonCallback<Object> onAdded;

    public StockOptionHelper(Activity activity, OnCommonCallback<Object> onAdded) {
        this.activity = activity;
        this.onAdded = onAdded;
    }

    /** Adds the stocks not yet in the list to groupId, then calls callback with the stocks given. */
    public void addStocks(List<Stock> stocks, int groupId, OnCommonCallback<Object> callback) {
        if (stocks == null || stocks.isEmpty() || activity.isFinishing()) {
            return;
        }
        for (Stock stock : stocks) {
            SingleManager.getOptStockManager().addStock(groupId, stock);
        }
        if (callback != null) {
            callback.onCalled(stocks);
        }
        if (onAdded != null) {
            onAdded.onCalled(stocks);
        }
    }
}
