/*
 * Accumulates a list of doubles and keeps their running max and min, along with a label, position,
 * index and optional tags. clamp can widen that range to include zero and round it outward.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

public class IndicatorSeries {
    private int position;
    private String label;
    /**
     * maxValue and minValue are 0.0 until the first addValue call, and after that they are the
     * exact extremes unless clamp widened them.
     */
    private double maxValue;
    private double minValue;
    private int index;
    /**
     * tags stays null until the first addTag call, so getTags returns null for an untagged series.
     */
    private List tags;
    private List<Double> values = new ArrayList();

    public void setPosition(int position) {
        this.position = position;
    }

    public void addTag(String tag) {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }

        this.tags.add(tag);
    }

    public String getLabel() {
        return this.label;
    }

    public int getIndex() {
        return this.index;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public List<Double> getValues() {
        return this.values;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List getTags() {
        return this.tags;
    }

    // Widens the range so it always contains zero; optionally rounds outward to whole numbers.
    public void clamp(boolean roundToIntegers) {
        // For example, values 2.3 to 5.6 become [0, 6] when rounded, and values -1.2 to -0.4
        // become [-2, 0]. Only the bounds change; the stored values do not.
        if (this.minValue > 0.0D) {
            this.minValue = 0.0D;
        }

        if (this.maxValue < 0.0D) {
            this.maxValue = 0.0D;
        }

        if (roundToIntegers) {
            this.maxValue = Math.ceil(this.maxValue);
            this.minValue = Math.floor(this.minValue);
        }

    }

    public double getMaxValue() {
        return this.maxValue;
    }

    /**
     * Once values is non-empty, new values can only widen the stored bounds, so a range widened by
     * clamp stays widened.
     */
    public void addValue(double value) {
        // The first value seeds both bounds, so the 0.0 default does not pull the range toward
        // zero.
        if (this.values.isEmpty()) {
            this.maxValue = value;
            this.minValue = value;
        } else {
            this.maxValue = Math.max(this.maxValue, value);
            this.minValue = Math.min(this.minValue, value);
        }

        this.values.add(value);
    }
}
