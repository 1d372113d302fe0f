/*
 * An empty abstract base type for k-line chart classes, with no members.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

public abstract class KLineChartBase {
}
