/*
 * Supplies date-time formatter builders through one static factory method.
 */
package com.fentalor.stock.cryptos;

import java.time.format.DateTimeFormatterBuilder;

public abstract class DateFormatterFactory {
    /**
     * Each call constructs a new builder, so callers can configure it without affecting one
     * another.
     */
    public static DateTimeFormatterBuilder createFormatterBuilder() {
        return new DateTimeFormatterBuilder();
    }
}
