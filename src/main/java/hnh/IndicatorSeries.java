package hnh;

import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;

import java.util.ArrayList;
import java.util.List;

/** The implied volatility of each K-line point, as an indicator line. */
public class IndicatorSeries implements IndicatorSource {
    private final List<Double> values;

    public IndicatorSeries(List<KLinePoint> points) {
        values = new ArrayList<>(points.size());
        for (KLinePoint point : points) {
            values.add(point.impliedVolatility);
        }
    }

    @Override
    public List<Double> getValues() {
        return values;
    }
}
