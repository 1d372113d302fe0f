package app.stockui;

import android.text.TextUtils;

/**
 * Shortens names and labels to a display width, where a CJK (full-width) character counts 2 and
 * any other character 1.
 */
public final class NameFormatUtil {

    private static final String ELLIPSIS = "...";

    private NameFormatUtil() {
    }

    private static int widthOf(char c) {
        return c > 0x2E7F ? 2 : 1;
    }

    /** The text cut to maxWidth, with "..." appended when it was cut and ellipsis is true. */
    public static String ellipsize(String text, int maxWidth, boolean ellipsis) {
        if (TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += widthOf(text.charAt(i));
            if (width > maxWidth) {
                return ellipsis ? text.substring(0, i) + ELLIPSIS : text.substring(0, i);
            }
        }
        return text;
    }

    /** A stock name cut to maxWidth. */
    public static String formatName(String name, int maxWidth, boolean ellipsis) {
        return ellipsize(name, maxWidth, ellipsis);
    }

    /** A label cut to maxWidth, ending with "..." when cut. */
    public static String format(String text, int maxWidth) {
        return ellipsize(text, maxWidth, true);
    }

    /** A label cut to maxWidth, without an ellipsis. */
    public static String truncate(String text, int maxWidth) {
        return ellipsize(text, maxWidth, false);
    }
}
