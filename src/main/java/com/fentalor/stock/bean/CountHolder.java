/*
 * Immutable holder for one int count, fixed at construction and read through getCount.
 */
package com.fentalor.stock.bean;

public final class CountHolder {

    private final int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }
}
