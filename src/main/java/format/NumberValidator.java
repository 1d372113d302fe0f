package format;

import android.text.TextUtils;

/** Checks and reads the numbers of finance figures, which arrive as text and may be missing. */
public final class NumberValidator {
    private NumberValidator() {
    }

    /** False for NaN and infinities. */
    public static boolean isValidNumber(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /** The value's text when it is a number, otherwise the default. */
    public static String format(String value, String def) {
        return parse(value) != null ? value : def;
    }

    /** The value as a number, or the default's number when the value is not one. */
    public static double toDouble(String value, String def) {
        Double parsed = parse(value);
        if (parsed != null) {
            return parsed;
        }
        Double fallback = parse(def);
        return fallback != null ? fallback : 0.0;
    }

    /** A number's text with four decimals at most, or the default when it is not a valid number. */
    public static String format(double value, String def) {
        return isValidNumber(value) ? java.math.BigDecimal.valueOf(value).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : def;
    }

    /** The value as a finance figure (the default's number when it is not one), labelled with its text. */
    public static com.fentalor.stock.module.quote.stockquote.api.bean.FinanceValue toFinanceValue(String def, String value) {
        return new com.fentalor.stock.module.quote.stockquote.api.bean.FinanceValue(toDouble(value, def), format(value, def));
    }

    private static Double parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            double d = Double.parseDouble(value.trim());
            return isValidNumber(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
