/*
 * An immutable pair of a number and its text label. PriceGroup reads the value to track its high
 * and low.
 */
package com.fentalor.stock.module.quote.view.finance;

public class LabeledValue {
    private String label;
    private double value;

    public LabeledValue(double value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public double getValue() {
        return this.value;
    }
}
