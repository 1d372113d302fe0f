package com.fentalor.stock.module.quote.view.turnover;

import java.util.ArrayList;
import java.util.List;

/** Bars of one money-flow side (large, medium, small orders) on a scale shared with the other side. */
public class TurnoverBarData {
    private final List<TurnoverItem> items;
    private final double maxValue;

    public TurnoverBarData(List<TurnoverItem> items, double maxValue) {
        this.items = items == null ? new ArrayList<>() : items;
        this.maxValue = maxValue;
    }

    public List<TurnoverItem> getItems() {
        return items;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /** One bar; bars compare by value so the largest can be found. */
    public static class TurnoverItem implements Comparable<TurnoverItem> {
        private String name;
        private int color;
        private double value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        @Override
        public int compareTo(TurnoverItem other) {
            return Double.compare(value, other.value);
        }
    }
}
