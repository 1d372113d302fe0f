package language;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PlaceholderFormatter {

    /**
     * Replaces each {n} with args[n]. Out-of-range, oversized or empty braces become "--", so
     * format("{0} of {2}", "a", "b") gives "a of --". With no args, template is returned unchanged.
     * With args, template must not be null.
     */
    public static String format(String template, String... args) {
        if (args != null && args.length > 0) {
            Matcher matcher = Pattern.compile("\\{[0-9]*\\}").matcher(template);
            while (matcher.find()) {
                String group = matcher.group();
                try {
                    int index = Integer.parseInt(group.substring(1, group.length() - 1));
                    template = template.replace(group, index < args.length ? args[index] : "--");
                } catch (Exception e) {
                    template = template.replace(group, "--");
                }
            }
        }
        return template;
    }
}
