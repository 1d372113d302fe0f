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
