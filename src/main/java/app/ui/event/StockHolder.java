/*
 * Pairs a Stock, fixed at construction, with a selected flag that only the setter touches.
 */
package app.ui.event;

import com.yx.quote.domainmodel.model.Stock;

public class StockHolder {
    private Stock stock;
    private boolean selected;

    public StockHolder(Stock holdStock) {
        this.stock = holdStock;
    }

    public Stock getStock() {
        return stock;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
