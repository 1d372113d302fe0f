/*
 * Holds a range's two bounds and its step value as doubles, all mutable through setters; nothing
 * checks that from is below to or that value is positive.
 */
package com.fentalor.stock.module.trade.bean;

import androidx.annotation.Keep;

/** A price range [from, to) and the price step (value) that applies in it. */
@Keep
public class PriceGap {
    private double from;
    private double to;
    private double value;

    /**
     * Takes from, to and value in that order; passing the bounds in swapped order builds an
     * inverted range that nothing here detects.
     */
    public PriceGap(double from, double to, double value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    public double getFrom() {
        return from;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    public double getTo() {
        return to;
    }

    public void setTo(double to) {
        this.to = to;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
