/*
 * Extends ChartSettings with more chart accessors: boolean flags, float values, an int precision
 * and two ChartDataSet.ValuePosition values, all supplied by implementers.
 */
package chart.style;

import data.ChartDataSet;

public interface ChartMetrics extends ChartSettings {
    boolean isAutoScale();

    ChartDataSet.ValuePosition getLabelPosition();

    float getBarWidth();

    float getSpacing();

    ChartDataSet.ValuePosition getXLabelPosition();

    float getMinOffset();

    float getMaxOffset();

    float getCornerRadius();

    boolean isInverted();

    boolean isRounded();

    int getPrecision();

    float getScale();
}
