package com.fentalor.stock.module.quote.view.turnover;

import com.yx.quote.domainmodel.model.quote.data.CapNetData;
import com.yx.quote.domainmodel.stream.CapNetStream;

import java.util.ArrayList;
import java.util.List;

/** The day's net inflow points of a cap-net stream, with their range for scaling. */
public class CapNetChartData {
    private final List<CapNetData> points = new ArrayList<>();
    private double min;
    private double max;

    public CapNetChartData(CapNetStream stream) {
        if (stream != null && stream.getDatas() != null) points.addAll(stream.getDatas());
        for (CapNetData p : points) {
            min = Math.min(min, p.getNetin());
            max = Math.max(max, p.getNetin());
        }
    }

    public List<CapNetData> getPoints() {
        return points;
    }

    /** The lowest value shown, never above 0 so the zero line is always inside. */
    public double getMin() {
        return min;
    }

    /** The highest value shown, never below 0. */
    public double getMax() {
        return max;
    }
}
