package com.fentalor.stock.module.quote.stockquote.views;

/** One row of the US depth popup: its title and whether the user holds that quote permission. */
public class StallItem {
    private final int titleRes;
    private final boolean hasPermission;

    public StallItem(int titleRes, boolean hasPermission) {
        this.titleRes = titleRes;
        this.hasPermission = hasPermission;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean getHasPermission() {
        return hasPermission;
    }
}
