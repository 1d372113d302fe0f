package language;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PlaceholderFormatter {

    /**
     * Replaces each {n} with strArr[n]. Out-of-range, oversized or empty braces become "--", so
     * format("{0} of {2}", "a", "b") gives "a of --". With no args, str is returned unchanged.
     * With args, str must not be null.
     */
    public static String format(String str, String... strArr) {
        if (strArr != null && strArr.length > 0) {
            Matcher matcher = Pattern.compile("\\{[0-9]*\\}").matcher(str);
            while (matcher.find()) {
                String group = matcher.group();
                try {
                    int parseInt = Integer.parseInt(group.substring(1, group.length() - 1));
                    str = str.replace(group, parseInt < strArr.length ? strArr[parseInt] : "--");
                } catch (Exception e) {
                    str = str.replace(group, "--");
                }
            }
        }
        return str;
    }
}
