/*
 * Collects labeled points and tracks the highest and lowest value among them, so getRange gives
 * their spread. mode is stored as an int and is not read here.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

public class PriceGroup {
    private double high;
    private double low;
    private int mode;
    private List items = new ArrayList();

    public void addPoint(LabeledValue point) {
        // The first point seeds both bounds, so the 0.0 defaults do not leak into the range.
        if (this.items.isEmpty()) {
            this.high = point.getValue();
            this.low = point.getValue();
        } else {
            this.high = Math.max(point.getValue(), this.high);
            this.low = Math.min(point.getValue(), this.low);
        }

        this.items.add(point);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public double getLow() {
        return this.low;
    }

    /**
     * For example, points 3.0, 7.5 and 5.0 give 7.5 - 3.0 = 4.5. With no points, high and low are
     * both 0.0, so the range is 0.
     */
    public double getRange() {
        return this.high - this.low;
    }

    public int getMode() {
        return this.mode;
    }

    public List getItems() {
        return this.items;
    }
}
