package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;
import com.yx.quote.domainmodel.model.Stock;
import java.util.Locale;

/**
 * A stock of the hot stock picker; code is its id (market + symbol).
 */
@Keep
public class StockItem extends SelectableItem {
    private String code;
    private String name;
    private int type;

    public StockItem(String code, String name, boolean selected, int type) {
        this.code = code;
        this.name = name;
        this.type = type;
        setSelected(selected);
    }

    /** The symbol and market, e.g. 00700.HK. */
    public String getDisplayCode() {
        Stock stock = Stock.newStock(code);
        return stock.getCode() + "." + (stock.getMarket() == null ? "" : stock.getMarket().toUpperCase(Locale.ROOT));
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** The type is the number of grid spans (of 4) the entry takes. */
    @Override
    public int getSpanSize() {
        return type;
    }
}
