package hnh;

import java.util.List;

/** The values an indicator line is drawn from, one per K-line point. */
public interface IndicatorSource {
    List<Double> getValues();
}
