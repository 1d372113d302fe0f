/*
 * Collects indicator series into two separate lists, A and B, and keeps a combined max and min for
 * each list. It also holds a list of price groups and an enabled flag. The getters return the live
 * lists, so callers can change them directly.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

public class ChartSeriesSummary {
    /**
     * firstMax/firstMin stay 0.0 until the first addToSeriesA call, which replaces them rather
     * than merging, so the range need not include zero.
     */
    private double firstMax = 0.0D;
    private double firstMin = 0.0D;
    /**
     * secondMax/secondMin follow the same rule for series B, and stay 0.0 while B is empty.
     */
    private double secondMax = 0.0D;
    private double secondMin = 0.0D;
    private boolean enabled = false;
    /**
     * groups holds PriceGroup objects, while seriesA and seriesB hold IndicatorSeries objects.
     */
    private List groups = new ArrayList();
    private List seriesA = new ArrayList();
    private List seriesB = new ArrayList();

    public double getSecondMin() {
        return this.secondMin;
    }

    public void addGroup(PriceGroup group) {
        this.groups.add(group);
    }

    public double getFirstMax() {
        return this.firstMax;
    }

    public List getGroups() {
        return this.groups;
    }

    public List getSeriesB() {
        return this.seriesB;
    }

    public double getSecondMax() {
        return this.secondMax;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public List getSeriesA() {
        return this.seriesA;
    }

    /**
     * Reads the series' bounds once, so values added to that series later do not update
     * secondMax/secondMin.
     */
    public void addToSeriesB(IndicatorSeries series) {
        double max = series.getMaxValue();
        double min = series.getMinValue();
        // The emptiness check must run before the add, so that the first series seeds the bounds.
        if (this.seriesB.isEmpty()) {
            this.secondMax = max;
            this.secondMin = min;
        } else {
            this.secondMax = Math.max(this.secondMax, max);
            this.secondMin = Math.min(this.secondMin, min);
        }

        this.seriesB.add(series);
    }

    public double getFirstMin() {
        return this.firstMin;
    }

    /**
     * For example, series with ranges [5,10] and then [2,7] leave firstMax 10 and firstMin 2.
     */
    public void addToSeriesA(IndicatorSeries series) {
        double max = series.getMaxValue();
        double min = series.getMinValue();
        if (this.seriesA.isEmpty()) {
            this.firstMax = max;
            this.firstMin = min;
        } else {
            this.firstMax = Math.max(this.firstMax, max);
            this.firstMin = Math.min(this.firstMin, min);
        }

        this.seriesA.add(series);
    }
}
