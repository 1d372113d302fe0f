package formatter;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.DecimalFormat;

/**
 * Formats chart values with the given pattern, e.g. "###,###,##0.00" shows 1234.5 as "1,234.50".
 */
public class DecimalValueFormatter implements IValueFormatter {
    private final DecimalFormat format;

    public DecimalValueFormatter(DecimalFormat format) {
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
